/*
 * Creates the meta table, if it does not exist yet, with an integer _id primary key plus type,
 * name, info, sort, mode and link columns.
 */
package net.lanranor.database.version;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class DatabaseVersion4 {
    public static void update(SQLiteDatabase db) {
        // IF NOT EXISTS makes a rerun a no-op, and an existing meta table is left as it is even if
        // its columns differ from this definition.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + MetaTable.TABLE_NAME
                + " (" + MetaTable._ID + " INTEGER PRIMARY KEY," + MetaTable.TYPE + " TEXT," + MetaTable.NAME
                + " TEXT," + MetaTable.INFO + " TEXT," + MetaTable.SORT
                + " INTEGER," + MetaTable.MODE + " TEXT," + MetaTable.LINK + " TEXT)");
    }


    private static abstract class MetaTable implements BaseColumns {

        public static final String TABLE_NAME = "meta";

        public static final String TYPE = "type";

        public static final String NAME = "name";

        public static final String INFO = "info";

        public static final String SORT = "sort";

        public static final String MODE = "mode";

        public static final String LINK = "link";
    }

}
