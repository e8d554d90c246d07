package net.lanranor.model;

import android.database.Cursor;

import net.lanranor.database.AppgradeDatabase;

/**
 * Floorplan model. Its lookups are static and return defaults when no row exists.
 */
public class Floorplan extends ScheduleEntity {

    public final static String ENTITY = "floorplan";
    public static final String TYPE_INTERACTIVE = "floorplan_interactive";
    public static final String TYPE_IMAGE = "floorplan_image";

    public Floorplan() {
        super(ENTITY);
    }

    /**
     * Retrieve the type of floorplan for this event
     *
     * @return Floorplan type (e.g. TYPE_INTERACTIVE or TYPE_IMAGE) or null if event has no floorplan
     */
    public static String retrieveFloorplanType() {
        // Read from the `link` column of the first row only. Null when there is no row.
        String floorplanType = null;
        Cursor c = AppgradeDatabase.getInstance().retrieveFloorplanType();
        if (c.moveToFirst()) {
            floorplanType = c.getString(c.getColumnIndex("link"));
        }
        c.close();
        return floorplanType;
    }

    /**
     * Retrieves the url to the floorplan image.
     *
     * @return the URL for the floorplan image, or an empty string if there is none
     */
    public static String retrieveFloorplanImageUrl() {
        // On a fresh cursor, `moveToNext` reaches the first row. An empty string is returned only
        // when there is no row. A null `info` value is returned as null.
        String url = "";
        Cursor c = AppgradeDatabase.getInstance().retrieveFloorplanImageUrl();
        if (c.moveToNext()) {
            url = c.getString(c.getColumnIndex("info"));
        }
        c.close();
        return url;
    }

    /**
     * Checks if floorplan contains stands with coordinates set.
     *
     * @return true if the map's maximum X and Y coordinates are both non-zero,
     * false otherwise.
     */
    public static boolean hasStands() {
        // Both maximum coordinates must be non-zero. A map with only an X extent counts as having
        // no stands.
        boolean hasStands = false;
        Cursor cursor = AppgradeDatabase.getInstance().retrieveMapMaxSize();

        if (cursor.moveToFirst()) {

            int maxX = cursor.getInt(cursor.getColumnIndex("MAX_X"));
            int maxY = cursor.getInt(cursor.getColumnIndex("MAX_Y"));

            if (maxX != 0 && maxY != 0) {
                hasStands = true;
            }
        }

        cursor.close();

        return hasStands;
    }


}
