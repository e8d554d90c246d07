/*
 * Recreates the notification table with an AUTOINCREMENT _id while keeping each row's alert and
 * date text. The old rows are read into a cursor, the table is dropped and created again, and the
 * rows are inserted back.
 */
package net.lanranor.database.version;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class DatabaseVersion5 {
    public static void update(SQLiteDatabase db) {
        // The old rows are read before the drop (getCount fills the cursor, which otherwise reads
        // lazily); they are re-inserted into the new table afterwards.
        final Cursor c = db.query(NotificationTable.TABLE_NAME, new String[]{NotificationTable._ID, NotificationTable.ALERT, NotificationTable.DATE}, null, null, null, null, NotificationTable._ID + " DESC");
        c.getCount();
        db.execSQL(" DROP TABLE IF EXISTS " + NotificationTable.TABLE_NAME);
        db.execSQL("CREATE TABLE " + NotificationTable.TABLE_NAME + " ("
                + NotificationTable._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + NotificationTable.ALERT + " TEXT,"
                + NotificationTable.DATE + " TEXT)");

        // Only alert and date are copied and _id is left out, so the new table assigns fresh ids.
        // Because the query sorts by _ID DESC, old ids 1, 2, 3 are inserted in the order 3, 2, 1,
        // and the row that had the highest id receives the lowest new id.
        while (c.moveToNext()) {
            ContentValues values = new ContentValues();
            values.put(NotificationTable.ALERT, c.getString(c
                    .getColumnIndex(NotificationTable.ALERT)));
            values.put(NotificationTable.DATE, c.getString(c
                    .getColumnIndex(NotificationTable.DATE)));
            db.insert(NotificationTable.TABLE_NAME, null, values);
        }
        c.close();
    }

    private static abstract class NotificationTable implements
            BaseColumns {

        public static final String TABLE_NAME = "notification";

        public static final String ALERT = "alert";

        public static final String DATE = "date";
    }


}
