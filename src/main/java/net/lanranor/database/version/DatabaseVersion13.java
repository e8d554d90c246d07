/*
 * Schema upgrade step that rebuilds the bookmark table and fills it from the favorite and visited
 * flag columns of older tables, then sets type values on products and companies. Bookmarks come
 * from company (favorite and visited), person (favorite, only when oldversion is above 8), product
 * (favorite) and ongoing (favorite). Each flagged row becomes one bookmark with value 1, the
 * entity kind in mode and its id in link. Afterwards the product table gains a type column set to
 * "product" on every row, and every company row gets type "exhibitor".
 */
package net.lanranor.database.version;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class DatabaseVersion13 {

    /**
     * TYPE_FAVORITE and TYPE_VISITED serve two roles. They are the column names in the WHERE
     * clauses that read the old flags, and they are the type stored on each new bookmark.
     */
    private static final String TYPE_EXHIBITOR = "exhibitor";
    private static final String TYPE_FAVORITE = "favorite";
    private static final String TYPE_VISITED = "visited";

    /**
     * oldversion only decides whether person favorites are copied.
     */
    public static void update(SQLiteDatabase db, int oldversion) {

        // Any existing bookmark table and its rows are discarded before the new layout is created.
        db.execSQL(" DROP TABLE IF EXISTS " + BookmarkTable.TABLE_NAME);

        // The key is (type, mode, link), so an entity can hold one favorite and one visited
        // bookmark but not two of either. _id is a plain INTEGER here rather than the primary key,
        // so it does not alias the rowid and stays NULL when omitted.
        db.execSQL("CREATE TABLE " + BookmarkTable.TABLE_NAME + " ("
                + BookmarkTable._ID + " INTEGER,"

                + BookmarkTable.EXT_ID + " TEXT,"
                + BookmarkTable.TYPE + " TEXT,"

                + BookmarkTable.VALUE + " TEXT NOT NULL,"
                + BookmarkTable.LAST_UPDATE + " INTEGER,"

                + BookmarkTable.MODE + " TEXT NOT NULL,"
                + BookmarkTable.LINK + " TEXT NOT NULL, "
                + "PRIMARY KEY ("
                + BookmarkTable.TYPE + ", "
                + BookmarkTable.MODE + ", "
                + BookmarkTable.LINK + "))"

        );

        Cursor cursor = db.rawQuery("SELECT " + CompanyTable._ID + " FROM " + CompanyTable.TABLE_NAME + " WHERE " + TYPE_FAVORITE + "=1", null);

        while(cursor.moveToNext()) {
            ContentValues bookmarkValues = new ContentValues();
            bookmarkValues.put(BookmarkTable.VALUE, 1);
            bookmarkValues.put(BookmarkTable.MODE, "company");
            // The id is read as a string because link is TEXT; company id 42 is stored as link
            // "42".
            String link_id = cursor.getString(cursor.getColumnIndex(CompanyTable._ID));
            bookmarkValues.put(BookmarkTable.LINK, link_id);
            bookmarkValues.put(BookmarkTable.TYPE, TYPE_FAVORITE);
            // _id is passed as the null-column hack. SQLiteDatabase.insert reports a failed insert
            // by returning -1 rather than throwing, and the result is not checked, so the loop
            // goes on.
            db.insert(BookmarkTable.TABLE_NAME, BookmarkTable._ID, bookmarkValues);
        }

        cursor.close();

        // Reuses the same variable for the visited query. A company flagged both ways yields two
        // rows that differ only in type.
        cursor = db.rawQuery("SELECT " + CompanyTable._ID + " FROM " + CompanyTable.TABLE_NAME + " WHERE " + TYPE_VISITED + "=1", null);

        while(cursor.moveToNext()) {
            ContentValues bookmarkValues = new ContentValues();
            bookmarkValues.put(BookmarkTable.VALUE, 1);
            bookmarkValues.put(BookmarkTable.MODE, "company");
            String link_id = cursor.getString(cursor.getColumnIndex(CompanyTable._ID));
            bookmarkValues.put(BookmarkTable.LINK, link_id);
            bookmarkValues.put(BookmarkTable.TYPE, TYPE_VISITED);
            db.insert(BookmarkTable.TABLE_NAME, BookmarkTable._ID, bookmarkValues);
        }

        cursor.close();

        // Person favorites are copied only when oldversion is above 8. At 9 the query runs; at 8
        // or below this block is skipped.
        if (oldversion > 8) {
            cursor = db.rawQuery("SELECT " + PersonTable._ID + " FROM " + PersonTable.TABLE_NAME + " WHERE " + TYPE_FAVORITE + "=1", null);

            while(cursor.moveToNext()) {
                ContentValues bookmarkValues = new ContentValues();
                bookmarkValues.put(BookmarkTable.VALUE, 1);
                bookmarkValues.put(BookmarkTable.MODE, "person");
                String link_id = cursor.getString(cursor.getColumnIndex(PersonTable._ID));
                bookmarkValues.put(BookmarkTable.LINK, link_id);
                bookmarkValues.put(BookmarkTable.TYPE, TYPE_FAVORITE);
                db.insert(BookmarkTable.TABLE_NAME, BookmarkTable._ID, bookmarkValues);
            }

        }

        cursor.close();

        // Product favorites follow the same pattern with mode "product".
        cursor = db.rawQuery("SELECT " + ProductTable._ID + " FROM " + ProductTable.TABLE_NAME + " WHERE " + TYPE_FAVORITE + "=1", null);

        while(cursor.moveToNext()) {
            ContentValues bookmarkValues = new ContentValues();
            bookmarkValues.put(BookmarkTable.VALUE, 1);
            bookmarkValues.put(BookmarkTable.MODE, "product");
            String link_id = cursor.getString(cursor.getColumnIndex(ProductTable._ID));
            bookmarkValues.put(BookmarkTable.LINK, link_id);
            bookmarkValues.put(BookmarkTable.TYPE, TYPE_FAVORITE);

            db.insert(BookmarkTable.TABLE_NAME, BookmarkTable._ID, bookmarkValues);
        }

        cursor.close();

        // For ongoing only the favorite flag is read, stored with mode "ongoing".
        cursor = db.rawQuery("SELECT " + OnGoingTable._ID + " FROM " + OnGoingTable.TABLE_NAME + " WHERE " + TYPE_FAVORITE + "=1", null);

        while(cursor.moveToNext()) {
            ContentValues bookmarkValues = new ContentValues();
            bookmarkValues.put(BookmarkTable.VALUE, 1);
            bookmarkValues.put(BookmarkTable.MODE, "ongoing");
            String link_id = cursor.getString(cursor.getColumnIndex(OnGoingTable._ID));
            bookmarkValues.put(BookmarkTable.LINK, link_id);
            bookmarkValues.put(BookmarkTable.TYPE, TYPE_FAVORITE);

            db.insert(BookmarkTable.TABLE_NAME, BookmarkTable._ID, bookmarkValues);
        }

        cursor.close();

        //product type

        db.execSQL("ALTER TABLE " + ProductTable.TABLE_NAME
                + " ADD COLUMN " + ProductTable.TYPE + " TEXT");

        // The type column was just added by the ALTER above, so every existing product row holds
        // NULL until this loop sets it to "product".
        cursor = db.rawQuery("SELECT * FROM " + ProductTable.TABLE_NAME, null);

        // Each row is updated on its own, matched by _id through a bound argument.
        while (cursor.moveToNext()) {
            long id = cursor.getLong(cursor.getColumnIndex(ProductTable._ID));

            ContentValues values = new ContentValues();

            values.put(ProductTable.TYPE, "product");

            db.update(ProductTable.TABLE_NAME, values, ProductTable._ID + " = ?", new String[]{String.valueOf(id)});
        }

        cursor.close();

        // No ALTER adds company.type in this step, so that column must already exist. Every
        // company row is set to "exhibitor", whatever its flags.
        cursor = db.rawQuery("SELECT * FROM " + CompanyTable.TABLE_NAME, null);

        while (cursor.moveToNext()) {
            long id = cursor.getLong(cursor.getColumnIndex(CompanyTable._ID));

            ContentValues values = new ContentValues();

            values.put(CompanyTable.TYPE, TYPE_EXHIBITOR);

            db.update(CompanyTable.TABLE_NAME, values, CompanyTable._ID + " = ?", new String[]{String.valueOf(id)});
        }

        cursor.close();

    }

    private static abstract class BookmarkTable implements BaseColumns {
        public static final String TABLE_NAME = "bookmark";

        public static final String EXT_ID = "ext_id";
        public static final String TYPE = "type";

        public static final String MODE = "mode";
        public static final String LINK = "link";

        public static final String VALUE = "value";

        public static final String LAST_UPDATE = "last_update";
        public static final String SYNC = "sync";
        public static final String ACTIVE = "active";

        public static final String NAME = "name";
        public static final String INFO = "info";

    }

    private static abstract class CompanyTable implements BaseColumns {
        public static final String TABLE_NAME = "company";

        public static final String EXT_ID = "ext_id";
        public static final String TYPE = "type";

        public static final String NAME = "name";
        public static final String INFO = "info";
        public static final String ADDRESS = "address";
        public static final String PHONE = "phone";
        public static final String SITE = "site";
        public static final String EMAIL = "email";
        public static final String PHOTO = "photo";

        public static final String PLACE_NAME = "company_place_name";

        public static final String PRODUCT_COUNT = "product_count";

        public static final String SEARCH_ASCII = "search_ascii";

        public static final String NOTE_FLAG = "note";

        public static final String PREMIUM = "premium";
    }

    private static abstract class OnGoingTable implements BaseColumns {
        public static final String TABLE_NAME = "ongoing";

        public static final String EXT_ID = "ext_id";
        public static final String TYPE = "type";

        public static final String NAME = "name";
        public static final String INFO = "info";

        public static final String PLACE = "place";
        public static final String RULES = "rules";

        public static final String START_DATE = "startdate";
        public static final String END_DATE = "enddate";

        public static final String COMPANY = "company";
        public static final String SLIDO = "slido";

        public static final String PLACE_NAME = "ongoing_place_name";

        public static final String SEARCH_ASCII = "search_ascii";
        public static final String ALARM = "alarm";

    }

    private static abstract class ProductTable implements BaseColumns {
        public static final String TABLE_NAME = "product";

        public static final String EXT_ID = "ext_id";
        public static final String TYPE = "type";

        public static final String NAME = "name";
        public static final String INFO = "info";

        public static final String PLACE = "place";

        public static final String COMPANY = "company";
        public static final String PERSON = "person";
        public static final String BRAND = "brand";
        public static final String ONGOING = "ongoing";

        public static final String COD = "cod";

        public static final String SORT = "sort";

        public static final String SEARCH_ASCII = "search_ascii";

        public static final String PLACE_NAME = "product_place_name";

        public static final String PREMIUM = "premium";

    }

    private static abstract class PersonTable implements BaseColumns {
        public static final String TABLE_NAME = "person";

        public static final String EXT_ID = "ext_id";
        public static final String TYPE = "type";

        public static final String PHOTO = "photo";
        public static final String NAME = "name";
        public static final String COMPANY_NAME = "company_name";

        public static final String JOB_TITLE = "job_title";
        public static final String HEADLINE = "headline";
        public static final String INFO = "info";

        public static final String MAIL = "mail";
        public static final String PHONE = "phone";

        public static final String COMPANY = "company";

        public static final String ATTENDING_START_TIME = "attending_start_time";
        public static final String ATTENDING_END_TIME = "attending_end_time";

        public static final String SEARCH_ASCII = "search_ascii";

        public static final String PREMIUM = "premium";

        public static final String IS_AVAILABLE_FOR_MEETING = "is_available_for_meeting";
    }

}
