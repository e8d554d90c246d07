/*
 * Adds a custom_url text column to the subevent table; existing subevent rows hold NULL there.
 */
package net.lanranor.database.version;

import android.database.sqlite.SQLiteDatabase;

import net.lanranor.database.EntityBaseColumns;

public class DatabaseVersion37 {

    public static void update(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + SubeventTable.TABLE_NAME + " ADD COLUMN "
                + SubeventTable.CUSTOM_URL + " TEXT");
    }

    /**
     * Holds the subevent table name and its column names, with further base columns inherited from
     * EntityBaseColumns; update reads TABLE_NAME and CUSTOM_URL. An SQL error from the ALTER is
     * not caught and reaches the caller.
     */
    private static abstract class SubeventTable implements EntityBaseColumns {

        public static final String TABLE_NAME = "subevent";

        public static final String EXT_ID = "ext_id";

        public static final String SLUG = "slug";

        public static final String START_TIME = "start_time";

        public static final String END_TIME = "end_time";

        public static final String TIMEZONE = "timezone";

        public static final String PUB_TIME = "pub_time";

        public static final String RESTRICTED = "restricted";

        public static final String USER_LEVEL = "user_level";

        public static final String REGISTER_ENABLE = "register_enable";

        public static final String ADDRESS = "address";

        public static final String SEARCH_ASCII = "search_ascii";

        public static final String CUSTOM_URL = "custom_url";

    }
}
