/*
 * Creates the blacklist table, keyed by the pair of _id and event slug, with integer ralf_id and
 * sync columns that default to 0.
 */
package net.lanranor.database.version;

import android.database.sqlite.SQLiteDatabase;

import net.lanranor.database.BaseColumns;

public class DatabaseVersion40 {

    public static void update(SQLiteDatabase db) {
        // There is no IF NOT EXISTS, so the CREATE throws when a blacklist table is already
        // present. A row repeating an (_id, event_slug) pair is rejected by the composite key.
        // ralf_id and sync read 0 when an insert omits them, while from_person and active read
        // NULL.
        db.execSQL("CREATE TABLE " + BlacklistTable.TABLE_NAME
                           + " (" + BlacklistTable._ID + " INTEGER,"
                           + net.lanranor.database.EntityBaseColumns.EVENT_SLUG + " TEXT,"
                           + BlacklistTable.RALF_ID + " INTEGER DEFAULT 0,"
                           + BlacklistTable.MODE + " TEXT," + BlacklistTable.LINK + " TEXT,"
                           + BlacklistTable.FROM_PERSON + " INTEGER,"
                           + BlacklistTable.SYNC + " INTEGER DEFAULT 0,"
                           + BlacklistTable.ACTIVE + " INTEGER,"
                           + "PRIMARY KEY (" + BlacklistTable._ID + "," + net.lanranor.database.EntityBaseColumns.EVENT_SLUG + ") "
                           + ")");
    }

    private static abstract class BlacklistTable implements BaseColumns {

        public static final String TABLE_NAME = "blacklist";

        public static final String RALF_ID = "ralf_id";

        public static final String MODE = "mode";

        public static final String LINK = "link";

        public static final String FROM_PERSON = "from_person";

        public static final String SYNC = "sync";

        public static final String ACTIVE = "active";
    }

}
