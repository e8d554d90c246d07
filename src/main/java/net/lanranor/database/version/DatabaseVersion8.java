/*
 * Adds a premium integer column with default 0 to the product table.
 */
package net.lanranor.database.version;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class DatabaseVersion8 {

    public static void update(SQLiteDatabase db) {
        // Because of DEFAULT 0, every existing product row reads premium as 0 right after the
        // ALTER, and later inserts that omit premium store 0.
        db.execSQL("ALTER TABLE " + ProductTable.TABLE_NAME + " ADD COLUMN " + ProductTable.PREMIUM + " INTEGER DEFAULT 0");
    }


    /**
     * Product table names as string constants, with _ID from android.provider.BaseColumns; the
     * update reads TABLE_NAME and PREMIUM.
     */
    private static abstract class ProductTable implements BaseColumns {
        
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
