/*
 * Adds a text points column to the place table, then sets lastUpdate to '0' in the updateTable row
 * whose type is 'place'. The nested classes hold the names these SQL strings are built from.
 */
package net.lanranor.database.version;

import android.database.sqlite.SQLiteDatabase;

import net.lanranor.database.BaseColumns;
import net.lanranor.database.EntityBaseColumns;

public class DatabaseVersion30 {

    public static void update(SQLiteDatabase db) {
        // 1) place: add property points with text data type to table place.
        db.execSQL("ALTER TABLE " + PlaceTable.TABLE_NAME + " ADD COLUMN " + PlaceTable.POINTS + " TEXT");
        // Existing place rows hold NULL in points after the ALTER; the 'place' row gets the string
        // '0', and with no such row the UPDATE changes nothing.
        db.execSQL("UPDATE " + UpdateTable.TABLE_NAME + " SET " + UpdateTable.LAST_UPDATE + "='0'" + " WHERE " + UpdateTable.TYPE +" ='place'");
    }

    private static abstract class UpdateTable implements BaseColumns {
        public static final String TABLE_NAME = "updateTable";

        public static final String TYPE = "type";

        public static final String LAST_UPDATE = "lastUpdate";
    }

    private static abstract class PlaceTable implements EntityBaseColumns {

        public static final String TABLE_NAME = "place";

        public static final String EXT_ID = "ext_id";

        public static final String FLOOR = "floor";

        public static final String X = "x";

        public static final String Y = "y";

        public static final String WIDTH = "width";

        public static final String HEIGHT = "height";

        public static final String POINTS = "points";
    }

}
