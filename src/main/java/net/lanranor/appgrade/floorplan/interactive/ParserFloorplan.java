package net.lanranor.appgrade.floorplan.interactive;

import android.database.Cursor;
import android.graphics.Point;
import android.util.SparseArray;

import com.badlogic.gdx.math.Rectangle;

import java.util.ArrayList;
import java.util.HashMap;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Place;

/**
 * Turns the event's places into stands. Every place but the floors becomes a Stand in
 * mStandList and in mStandHashMap (keyed by place id); the ones that are not of type "stand"
 * (services, entrances, exits, walls) are also listed in mServiceList. A place with a company
 * takes the company's name, any other its own name. Stands are coloured with their floor's colour,
 * everything else with FloorplanCreator.SERVICE_COLOR. A plan wider or taller than the pixmap is
 * scaled down to fit it.
 */
public class ParserFloorplan {

    // Side of the square pixmap FloorplanCreator draws on
    private static final int MAP_SIZE = 2048;

    /**
     * RGBA colour for stands whose floor has no colour of its own.
     */
    private static final int STAND_COLOR = 0x5A6E82FF;

    public ArrayList<Stand> mStandList = new ArrayList<>();
    public ArrayList<Stand> mServiceList = new ArrayList<>();
    public HashMap<Long, Stand> mStandHashMap = new HashMap<>();

    public void parse() {
        Point mapSize = Place.getMapSize();
        // Never above 1, so small plans are not enlarged. Math.max(1, ...) keeps an empty plan
        // from dividing by zero. For example, a plan 4096 wide gets 0.5 and one 1000 wide gets 1.
        float scale = Math.min(1f, MAP_SIZE / (float) Math.max(1, Math.max(mapSize.x, mapSize.y)));

        SparseArray<Integer> floorColors = Place.getFloorsColor();

        Cursor cursor = AppgradeDatabase.getInstance().retrieveAllStands();
        while (cursor.moveToNext()) {
            long placeId = cursor.getLong(cursor.getColumnIndex("_id"));
            String type = cursor.getString(cursor.getColumnIndex("type"));
            int floor = cursor.getInt(cursor.getColumnIndex("floor"));

            int companyColumn = cursor.getColumnIndex("company_name");
            String name = cursor.isNull(companyColumn) ? cursor.getString(cursor.getColumnIndex("name")) : cursor.getString(companyColumn);
            long companyId = cursor.getLong(cursor.getColumnIndex("company__id"));

            // Position and size are scaled alike, so the plan keeps its proportions.
            Rectangle coordinate = new Rectangle(
                    cursor.getInt(cursor.getColumnIndex("x")) * scale,
                    cursor.getInt(cursor.getColumnIndex("y")) * scale,
                    cursor.getInt(cursor.getColumnIndex("width")) * scale,
                    cursor.getInt(cursor.getColumnIndex("height")) * scale);

            boolean isStand = Place.TYPE_STAND.equals(type);
            // A floor missing from the floor colours falls back to STAND_COLOR.
            int color = isStand ? floorColors.get(floor, STAND_COLOR) : FloorplanCreator.SERVICE_COLOR;

            Stand stand = new Stand(coordinate, placeId, companyId, name, type, floor, color);
            mStandList.add(stand);
            if (!isStand) mServiceList.add(stand);
            // A repeated place id replaces the map entry, while both stands stay in the lists.
            mStandHashMap.put(placeId, stand);
        }
        cursor.close();
    }
}
