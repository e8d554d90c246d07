/*
 * Schema upgrade step that creates the mail table and adds icon and search_ascii columns to the
 * webView table. It then fills search_ascii for existing rows from their names and creates the
 * menu table. Nested BaseColumns classes supply the table and column names, with _ID resolving to
 * "_id". The backfill has to follow the ALTER statements, since the column it updates is added
 * there.
 */
package net.lanranor.database.version;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import net.lanranor.util.StringNormalizer;

public class DatabaseVersion10 {

    public static void update(SQLiteDatabase db) {

        // The mail table keeps its dates as TEXT. from_person, to_person, parent and alarm default
        // to 0 when an insert omits them.
        db.execSQL("CREATE TABLE " + MailTable.TABLE_NAME + " ("
                + MailTable._ID + " INTEGER PRIMARY KEY,"

                + MailTable.TYPE + " TEXT,"
                + MailTable.EXT_ID + " TEXT,"
                + MailTable.NAME + " TEXT,"
                + MailTable.INFO + " TEXT,"
                + MailTable.CREATED_DATE + " TEXT,"

                + MailTable.START_DATE + " TEXT,"
                + MailTable.END_DATE + " TEXT,"
                + MailTable.LOCAL + " TEXT,"
                + MailTable.FROM + " INTEGER DEFAULT 0,"
                + MailTable.TO + " INTEGER DEFAULT 0,"

                + MailTable.STATUS + " INTEGER,"
                + MailTable.PARENT + " INTEGER DEFAULT 0,"
                + MailTable.ALARM + " INTEGER DEFAULT 0,"
                + MailTable.READ_DATE + " TEXT,"

                + MailTable.PERSON_NAME + " TEXT,"
                + MailTable.PERSON_COMPANY + " TEXT)"
        );


        // Added columns start as NULL in every existing row. The loop below sets search_ascii but
        // leaves icon empty.
        db.execSQL("ALTER TABLE " + WebViewTable.TABLE_NAME
                + " ADD COLUMN " + WebViewTable.ICON + " TEXT");

        db.execSQL("ALTER TABLE " + WebViewTable.TABLE_NAME
                + " ADD COLUMN " + WebViewTable.SEARCH_ASCII + " TEXT");

        // Reads only _id and name, since the backfill needs nothing else.
        Cursor cursor = db.query(WebViewTable.TABLE_NAME, new String[]{WebViewTable._ID, WebViewTable.NAME}, null, null, null, null, null);

        if (cursor.getCount() > 0) {
            // With no rows the loop is never entered. Otherwise each row gets the normalized form
            // of its own name, matched by _id through a bound argument.
            while (cursor.moveToNext()) {
                long id = cursor.getLong(cursor.getColumnIndex(WebViewTable._ID));
                String name = cursor.getString(cursor.getColumnIndex(WebViewTable.NAME));

                ContentValues values = new ContentValues();

                String normalizedString = StringNormalizer.normalize(name);

                values.put(WebViewTable.SEARCH_ASCII, normalizedString);

                db.update(WebViewTable.TABLE_NAME, values, WebViewTable._ID + " = ?", new String[]{String.valueOf(id)});

            }
        }

        cursor.close();

        // The menu table's _id is an INTEGER PRIMARY KEY, so SQLite assigns it when an insert
        // leaves it out.
        db.execSQL("CREATE TABLE " + MenuTable.TABLE_NAME + " ("
                + MenuTable._ID + " INTEGER PRIMARY KEY,"

                + MenuTable.NAME + " TEXT,"
                + MenuTable.INFO + " TEXT,"
                + MenuTable.MODE + " TEXT,"
                + MenuTable.TYPE + " TEXT,"
                + MenuTable.ICON + " TEXT,"
                + MenuTable.SORT + " INTEGER)"
        );

    }

    /**
     * FROM and TO map to from_person and to_person. "from" is an SQL keyword, so a bare column of
     * that name would need quoting.
     */
    private static abstract class MailTable implements BaseColumns {
        public static final String TABLE_NAME = "mail";

        public static final String TYPE = "type";
        public static final String EXT_ID = "ext_id";
        public static final String NAME = "name";
        public static final String INFO = "info";
        public static final String CREATED_DATE = "createddate";

        public static final String START_DATE = "startdate";
        public static final String END_DATE = "enddate";
        public static final String LOCAL = "local";
        public static final String FROM = "from_person";
        public static final String TO = "to_person";

        public static final String STATUS = "status";
        public static final String PARENT = "parent";
        public static final String ALARM = "alarm";
        public static final String READ_DATE = "readdate";

        public static final String PERSON_NAME = "person_name";
        public static final String PERSON_COMPANY = "person_company";
    }

    /**
     * SQLite matches table names without regard to case, so "webView" names the same table that
     * WebViewQuery writes as "webview".
     */
    private static abstract class WebViewTable implements BaseColumns {
        public static final String TABLE_NAME = "webView";

        public static final String NAME = "name";
        public static final String INFO = "info";
        public static final String MODE = "mode";

        public static final String ICON = "icon";
        public static final String TYPE = "type";
        public static final String SORT = "sort";
        public static final String SEARCH_ASCII = "search_ascii";
    }

    private static abstract class MenuTable implements BaseColumns {
        public static final String TABLE_NAME = "menu";

        public static final String NAME = "name";
        public static final String INFO = "info";
        public static final String MODE = "mode";

        public static final String ICON = "icon";
        public static final String TYPE = "type";
        public static final String SORT = "sort";
    }

}
