/*
 * Rebuilds the bookmark table with a fixed column layout and copies its rows across. update first
 * renames the live table to bookmark_old and creates a fresh bookmark table. It then reads the old
 * rows through retrieveAllBookmarks and inserts one new row for each. retrieveAllBookmarks depends
 * on the rename having run, because it queries the _old name.
 */
package net.lanranor.database.version;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class DatabaseVersion15 {

	/**
	 * Needs a bookmark table that has the seven columns listed in retrieveAllBookmarks. The rename
	 * fails if a table named bookmark_old already exists. NAME and INFO are never filled, so they
	 * stay null in every copied row.
	 */
	public static void update(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE "
				+ BookmarkTable.TABLE_NAME + " RENAME TO "
				+ BookmarkTable.TABLE_NAME + "_old");

		// VALUE, MODE and LINK are NOT NULL, so an old row with null in any of them is not
		// inserted. In that case insert returns -1 rather than throwing.
		db.execSQL("CREATE TABLE " + BookmarkTable.TABLE_NAME
				+ " (" + BookmarkTable._ID + " INTEGER,"
				+ BookmarkTable.EXT_ID + " TEXT,"
				+ BookmarkTable.ACTIVE + " INTEGER,"
				+ BookmarkTable.NAME + " TEXT,"
				+ BookmarkTable.INFO + " TEXT,"
				+ BookmarkTable.TYPE + " TEXT,"
				+ BookmarkTable.VALUE + " TEXT NOT NULL,"
				+ BookmarkTable.LAST_UPDATE + " INTEGER,"
				+ BookmarkTable.MODE + " TEXT NOT NULL,"
				+ BookmarkTable.LINK + " TEXT NOT NULL"
				+ ")");

		Cursor cur = retrieveAllBookmarks(db);
		while (cur.moveToNext()) {
			ContentValues values = new ContentValues();
			values.put(BookmarkTable._ID, cur.getLong(cur.getColumnIndex(BookmarkTable._ID)));
			values.put(BookmarkTable.ACTIVE, cur.getString(cur.getColumnIndex(BookmarkTable.VALUE)));
			values.put(BookmarkTable.EXT_ID, cur.getString(cur.getColumnIndex(BookmarkTable.EXT_ID)));
			values.put(BookmarkTable.TYPE, cur.getString(cur.getColumnIndex(BookmarkTable.TYPE)));
			values.put(BookmarkTable.LAST_UPDATE, cur.getLong(cur.getColumnIndex(BookmarkTable.LAST_UPDATE)));
			values.put(BookmarkTable.MODE, cur.getString(cur.getColumnIndex(BookmarkTable.MODE)));
			values.put(BookmarkTable.LINK, cur.getString(cur.getColumnIndex(BookmarkTable.LINK)));
			values.put(BookmarkTable.VALUE, cur.getString(cur.getColumnIndex(BookmarkTable.VALUE)));
			db.insert(BookmarkTable.TABLE_NAME, null, values);
		}
	}

	/**
	 * Selects only the seven listed columns from bookmark_old, with no filter and no ordering; the
	 * caller iterates the returned cursor.
	 */
	private static Cursor retrieveAllBookmarks(SQLiteDatabase db) {
		String[] from = new String[] {
				BookmarkTable._ID,
				BookmarkTable.EXT_ID,
				BookmarkTable.TYPE,
				BookmarkTable.VALUE,
				BookmarkTable.LAST_UPDATE,
				BookmarkTable.MODE,
				BookmarkTable.LINK };

		Cursor cur = db.query(BookmarkTable.TABLE_NAME + "_old", from,
				null, null, null, null, null);
		return cur;
	}

	private static abstract class BookmarkTable implements BaseColumns {

		public static final String TABLE_NAME = "bookmark";

		public static final String EXT_ID = "ext_id";
		public static final String ACTIVE= "active";
		public static final String NAME = "name";
		public static final String INFO = "info";
		public static final String TYPE = "type";
		public static final String VALUE = "value";
		public static final String LAST_UPDATE = "last_update";
		public static final String SYNC = "sync";
		public static final String MODE = "mode";
		public static final String LINK = "link";

	}
}
