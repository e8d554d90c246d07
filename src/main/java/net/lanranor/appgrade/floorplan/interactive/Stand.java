package net.lanranor.appgrade.floorplan.interactive;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

/**
 * One place of the interactive floorplan (a stand, a service or a wall) in the pixels of the
 * floorplan pixmap, where y grows downward. coordinate keeps the geometry the stand was built
 * from; rect, center and smallerSide are worked out from it, so a stand built again from the same
 * coordinate gets a fresh rect that may be changed without touching the original.
 */
public class Stand {

    public Rectangle coordinate;
    public long standId;
    public long exhibitorId;
    public String exhibitorName;
    public String type;
    public int floor;
    public int color;

    public Rectangle rect;
    public Vector2 center;
    public float smallerSide;

    public Stand(Rectangle coordinate, long standId, long exhibitorId, String exhibitorName, String type, int floor, int color) {
        this.coordinate = coordinate;
        this.standId = standId;
        this.exhibitorId = exhibitorId;
        this.exhibitorName = exhibitorName;
        this.type = type;
        this.floor = floor;
        this.color = color;

        // A copy, so changing rect leaves coordinate as built.
        rect = new Rectangle(coordinate);
        // Worked out once here and not updated if rect changes later.
        center = rect.getCenter(new Vector2());
        // For example, a 40 by 20 rect gives 20.
        smallerSide = Math.min(rect.width, rect.height);
    }

    public String getExhibitorName() {
        return exhibitorName;
    }
}
