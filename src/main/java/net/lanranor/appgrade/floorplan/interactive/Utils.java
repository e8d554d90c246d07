package net.lanranor.appgrade.floorplan.interactive;

/**
 * Hit tests of the floorplan.
 */
public class Utils {

    /**
     * Whether two rectangles, each given by its corner and size, overlap.
     */
    public static boolean collide(float x1, float y1, float width1, float height1,
                                  float x2, float y2, float width2, float height2) {
        // The comparisons are strict, so rectangles that only touch at an edge do not collide, as
        // with x1 = 0, width1 = 10 and x2 = 10.
        return x1 < x2 + width2 && x2 < x1 + width1 && y1 < y2 + height2 && y2 < y1 + height1;
    }

    /**
     * Whether a point lies in the circle around a centre whose radius is half the given side
     * times the factor (with factor 1, the circle inscribed in a square of that side).
     */
    public static boolean collideCircular(float x, float y, float centerX, float centerY, double factor, float side) {
        // Side 20 and factor 1.5 give radius 15. Squared distances avoid a square root, and a
        // point on the circle counts as inside.
        double radius = side / 2 * factor;
        double dx = x - centerX;
        double dy = y - centerY;
        return dx * dx + dy * dy <= radius * radius;
    }
}
