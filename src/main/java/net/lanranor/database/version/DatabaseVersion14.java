/*
 * Schema upgrade step that creates the bookmark_count table and adds a nullable from_person
 * INTEGER column to the entry table.
 */
package net.lanranor.database.version;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class DatabaseVersion14 {

    public static void update(SQLiteDatabase db) {

        // bookmark_count has no _id column. Each row is identified only by the (type, mode, link)
        // triple, the same key the bookmark table uses, and holds a count for it.
        db.execSQL("CREATE TABLE " + BookmarkCountTable.TABLE_NAME + " ("

                + BookmarkCountTable.TYPE + " TEXT,"

                + BookmarkCountTable.COUNT + " INTEGER,"
                + BookmarkCountTable.MODE + " TEXT,"
                + BookmarkCountTable.LINK + " TEXT, "
                + "PRIMARY KEY ("
                + BookmarkCountTable.TYPE + ", "

                + BookmarkCountTable.MODE + ", "
                + BookmarkCountTable.LINK + "))"
        );

        // Existing entry rows get NULL for from_person, since the column has no default and
        // nothing here fills it.
        db.execSQL("ALTER TABLE " + EntryTable.TABLE_NAME
                + " ADD COLUMN " + EntryTable.FROM_PERSON + " INTEGER");
    }

    /**
     * Only TYPE, MODE, LINK and COUNT name columns of this table. The inherited _ID is not part of
     * its schema.
     */
    private static abstract class BookmarkCountTable implements BaseColumns {
        public static final String TABLE_NAME = "bookmark_count";

        public static final String TYPE = "type";

        public static final String MODE = "mode";
        public static final String LINK = "link";

        public static final String COUNT = "count";
    }

    private static abstract class EntryTable implements BaseColumns {
        public static final String TABLE_NAME = "entry";

        public static final String TYPE = "type";
        public static final String LINK = "link";

        public static final String SLUG = "slug";
        public static final String NAME = "name";
        public static final String INFO = "info";
        public static final String IMAGE = "image";

        public static final String FROM_PERSON = "from_person";

        public static final String MODE = "mode";

        public static final String PUB_DATE = "pub_date";

        public static final String LANGUAGE = "language";
        public static final String ACTIVE = "active";
    }

}
