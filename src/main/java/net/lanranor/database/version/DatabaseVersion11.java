/*
 * Schema upgrade step that creates the link table with an _id key and text columns for name, url,
 * mode, link and icon, without touching existing data.
 */
package net.lanranor.database.version;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class DatabaseVersion11 {

    public static void update(SQLiteDatabase db) {

        // _id as INTEGER PRIMARY KEY aliases the rowid, so an insert without _id gets the next
        // free id.
        db.execSQL("CREATE TABLE " + LinkTable.TABLE_NAME + " ("
                + LinkTable._ID + " INTEGER PRIMARY KEY,"

                + LinkTable.NAME + " TEXT,"
                + LinkTable.URL + " TEXT,"

                + LinkTable.MODE + " TEXT,"
                + LinkTable.LINK + " TEXT,"
                + LinkTable.ICON + " TEXT)"
        );

    }

    private static abstract class LinkTable implements BaseColumns {
        public static final String TABLE_NAME = "link";

        public static final String NAME = "name";
        public static final String URL = "url";

        public static final String MODE = "mode";
        public static final String LINK = "link";
        public static final String ICON = "icon";
    }

}
