/*
 * Adds a user_level integer column with default 0 to the menu table.
 */
package net.lanranor.database.version;

import android.database.sqlite.SQLiteDatabase;

import net.lanranor.database.EntityBaseColumns;

public class DatabaseVersion39 {

    public static void update(SQLiteDatabase db) {

        // Because of DEFAULT 0, existing menu rows read 0 in user_level after the ALTER, not NULL.
        db.execSQL("ALTER TABLE " + MenuTable.TABLE_NAME + " ADD COLUMN " + MenuTable.USER_LEVEL + " INTEGER DEFAULT 0");
    }


    private static abstract class MenuTable implements EntityBaseColumns {

        public static final String TABLE_NAME = "menu";

        public static final String SORT = "sort";

        public static final String MODE = "mode";

        public static final String LINK = "link";

        public static final String ICON = "icon";

        public static final String USER_LEVEL = "user_level";

    }

}
