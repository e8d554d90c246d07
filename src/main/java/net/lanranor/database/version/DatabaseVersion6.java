/*
 * Adds a slido text column to the ongoing table; existing ongoing rows hold NULL there.
 */
package net.lanranor.database.version;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class DatabaseVersion6 {
    public static void update(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + OnGoingTable.TABLE_NAME + " ADD COLUMN " + OnGoingTable.SLIDO + " TEXT");
    }


    /**
     * Holds the ongoing table name and its column names as string constants, with _ID from
     * android.provider.BaseColumns; update builds its single ALTER from TABLE_NAME and SLIDO. Any
     * SQL error is not caught and reaches the caller.
     */
    private static abstract class OnGoingTable implements BaseColumns {

        public static final String TABLE_NAME = "ongoing";

        public static final String EXT_ID = "ext_id";

        public static final String NAME = "name";

        public static final String INFO = "info";

        public static final String COMPANY = "company";

        public static final String PLACE = "place";

        public static final String START_DATE = "startdate";

        public static final String END_DATE = "enddate";

        public static final String ALARM = "alarm";

        public static final String RULES = "rules";

        public static final String TYPE = "type";

        public static final String SEARCH_ASCII = "search_ascii";

        public static final String PLACE_NAME = "ongoing_place_name";

        public static final String SLIDO = "slido";
    }
}
