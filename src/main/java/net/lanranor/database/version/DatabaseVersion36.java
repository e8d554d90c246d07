/*
 * Rebuilds categoryRelation so its primary key becomes (_id, mode, link, event_slug). It renames
 * the old table, creates the new one, copies every old row column by column, and drops the renamed
 * table. The order matters: the copy reads from the renamed table, and the drop removes the only
 * other copy of the data.
 */
package net.lanranor.database.version;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import net.lanranor.database.BaseColumns;

/**
 * Database version 36.
 */
public class DatabaseVersion36 {

    /*
        Recreate the table with event_slug in the primary key, copying the existing rows.
     */
    public static void update(SQLiteDatabase db) {

        // Appending "TableOld" frees the name for the new definition, e.g. categoryRelation
        // becomes categoryRelationTableOld.
        db.execSQL("ALTER TABLE " + CategoryRelationTable.TABLE_NAME + " RENAME TO " + CategoryRelationTable.TABLE_NAME + "TableOld");
        db.execSQL("CREATE TABLE " + CategoryRelationTable.TABLE_NAME
                           + " (" + CategoryRelationTable._ID + " INTEGER,"
                           + net.lanranor.database.EntityBaseColumns.EVENT_SLUG + " TEXT,"
                           + CategoryRelationTable.CATEGORY_ID + " INTEGER,"
                           + CategoryRelationTable.MODE + " TEXT," + CategoryRelationTable.LINK + " TEXT,"
                           + "PRIMARY KEY (" + CategoryRelationTable._ID + "," + CategoryRelationTable.MODE + "," + CategoryRelationTable.LINK + "," + net.lanranor.database.EntityBaseColumns.EVENT_SLUG + ") "
                           + ")");

        // SELECT * returns all old columns, and each value is looked up by name, so the old
        // table's column order does not matter.
        final Cursor c = db.rawQuery("SELECT * FROM " + CategoryRelationTable.TABLE_NAME + "TableOld", null);

        while (c.moveToNext()) {
            ContentValues values = new ContentValues();
            values.put(CategoryRelationTable._ID, c.getLong(c.getColumnIndex(CategoryRelationTable._ID)));
            values.put(net.lanranor.database.EntityBaseColumns.EVENT_SLUG, c.getString(c.getColumnIndex(net.lanranor.database.EntityBaseColumns.EVENT_SLUG)));
            // The category id is read as a string and written into an INTEGER column; SQLite
            // integer affinity stores numeric text such as "12" as the integer 12.
            values.put(CategoryRelationTable.CATEGORY_ID, c.getString(c.getColumnIndex(CategoryRelationTable.CATEGORY_ID)));
            values.put(CategoryRelationTable.MODE, c.getString(c.getColumnIndex(CategoryRelationTable.MODE)));
            values.put(CategoryRelationTable.LINK, c.getString(c.getColumnIndex(CategoryRelationTable.LINK)));
            // SQLiteDatabase.insert returns -1 instead of throwing on a constraint conflict, so an
            // old row whose (_id, mode, link, event_slug) repeats an earlier one is not copied and
            // the loop goes on.
            db.insert(CategoryRelationTable.TABLE_NAME, null, values);
        }
        c.close();

        // Runs only after the cursor is closed and every copy has been attempted.
        db.execSQL("DROP TABLE " + CategoryRelationTable.TABLE_NAME + "TableOld");
    }


    private static abstract class CategoryRelationTable implements BaseColumns {

        public static final String TABLE_NAME = "categoryRelation";

        public static final String CATEGORY_ID = "category_id";

        public static final String MODE = "mode";

        public static final String LINK = "link";

    }

}
