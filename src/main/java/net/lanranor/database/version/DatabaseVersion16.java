/*
 * Adds an integer sync column to the bookmark table; existing rows receive the default 0. ADD
 * COLUMN fails if sync already exists, so this step can run only once per database.
 */
package net.lanranor.database.version;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class DatabaseVersion16 {

	public static void update(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE "
				+ BookmarkTable.TABLE_NAME + " ADD COLUMN "
				+ BookmarkTable.SYNC + " INTEGER DEFAULT 0");
	}

	/**
	 * Column names of the bookmark table at this step; update reads only TABLE_NAME and SYNC.
	 */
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
