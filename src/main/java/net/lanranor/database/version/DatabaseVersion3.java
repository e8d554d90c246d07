/*
 * Adds a search_ascii text column to the product table and fills it for every existing product row
 * with the normalized form of that row's name. update runs the ALTER first and the backfill
 * second; the backfill writes into the new column, so it cannot run before the ALTER. The two
 * nested classes only supply table and column name strings.
 */
package net.lanranor.database.version;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import net.lanranor.util.StringNormalizer;

public class DatabaseVersion3 {
    /**
     * The column name comes from CompanyTable.SEARCH_ASCII, whose value "search_ascii" equals
     * ProductTable.SEARCH_ASCII, so the column added is product.search_ascii.
     */
    public static void update(SQLiteDatabase db) {
        // 1) Add column search ascii to table product
        db.execSQL("ALTER TABLE " + ProductTable.TABLE_NAME + " ADD COLUMN " + CompanyTable.SEARCH_ASCII + " TEXT");

        // 2) Get all names from product table
        // 3) Normalize all names and update the table
        insertAllNamesInSearchColumn(db);
    }

    private static void insertAllNamesInSearchColumn(SQLiteDatabase db) {
        // Null selection, grouping and order arguments make this read every product row, fetching
        // only _id and name.
        final Cursor c = db.query(ProductTable.TABLE_NAME, new String[]{ProductTable._ID, ProductTable.NAME}, null, null, null, null, null);
        // With no product rows the loop is skipped and only close runs.
        if (c.getCount() > 0) {
            while (c.moveToNext()) {
                long id = c.getLong(c.getColumnIndex(ProductTable._ID));
                String name = c.getString(c.getColumnIndex(ProductTable.NAME));

                ContentValues values = new ContentValues();
                // Stores whatever StringNormalizer.normalize returns for the name; a NULL name
                // comes back from getString as null and is passed on as is.
                values.put(CompanyTable.SEARCH_ASCII, StringNormalizer.normalize(name));

                // The bound argument limits each update to its own row, e.g. id 7 gives "_id = ?"
                // with "7", so each row receives only its own normalized name.
                db.update(ProductTable.TABLE_NAME, values, BaseColumns._ID + " = ?", new String[]{String.valueOf(id)});
            }
        }
        c.close();
    }


    /**
     * Company table names; only SEARCH_ASCII is taken from here, as the name of the product
     * column.
     */
    private static abstract class CompanyTable implements android.provider.BaseColumns {

        public static final String TABLE_NAME = "company";

        public static final String EXT_ID = "ext_id";

        public static final String TYPE = "type";

        public static final String NAME = "name";

        public static final String PREMIUM = "premium";
        public static final String SITE = "site";
        public static final String INFO = "info";
        public static final String ADDRESS = "address";
        public static final String EMAIL = "email";
        public static final String PHONE = "phone";
        public static final String PHOTO = "photo";
        public static final String PRODUCT_COUNT = "product_count";
        public static final String PLACE_NAME = "company_place_name";
        public static final String NOTE_FLAG = "note";
        public static final String SEARCH_ASCII = "search_ascii";
    }

    private static abstract class ProductTable implements android.provider.BaseColumns {

        public static final String TABLE_NAME = "product";

        public static final String EXT_ID = "ext_id";

        public static final String NAME = "name";

        public static final String INFO = "info";

        public static final String SORT = "sort";

        public static final String TYPE = "type";

        public static final String ONGOING = "ongoing";

        public static final String COMPANY = "company";

        public static final String PERSON = "person";

        public static final String COD = "cod";

        public static final String PREMIUM = "premium";

        public static final String BRAND = "brand";

        public static final String PLACE = "place";
        public static final String SEARCH_ASCII = "search_ascii";
        public static final String PLACE_NAME = "product_place_name";
    }

}
