/*
 * Adds a login_option integer column, default 0, to the category table.
 */
package net.lanranor.database.version;

import android.database.sqlite.SQLiteDatabase;

import com.crashlytics.android.Crashlytics;

import net.lanranor.database.BaseColumns;

public class DatabaseVersion33 {

    public static void update(SQLiteDatabase db) {
        // If the ALTER fails, for instance because SQLite rejects an already existing column name,
        // the exception is passed to Crashlytics.logException and swallowed, so update returns
        // normally and the upgrade continues.
        try {
            db.execSQL("ALTER TABLE " + CategoryTable.TABLE_NAME + " ADD COLUMN " + CategoryTable.LOGIN_OPTION + " INTEGER DEFAULT 0");
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

    }

    private static abstract class CategoryTable implements BaseColumns {

        public static final String TABLE_NAME = "category";

        public static final String EXT_ID = "ext_id";

        public static final String NAME = "name";

        public static final String PARENT = "parent";

        public static final String INFO = "info";

        public static final String COLOR = "color";

        public static final String LOGIN_OPTION = "login_option";
    }

}
