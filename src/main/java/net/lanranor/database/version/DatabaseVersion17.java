/*
 * Drops the meta table if present and creates it again empty, so any rows it held are lost.
 */
package net.lanranor.database.version;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

/**
 * recreates the meta table
 */
public class DatabaseVersion17 {

	/**
	 * The primary key is the triple mode, link and name, so two rows may share a name only if they
	 * differ in mode or link. _ID is a plain INTEGER here, so SQLite does not fill it in.
	 */
	public static void update(SQLiteDatabase db) {

		// delete old Table meta
		db.execSQL(" DROP TABLE IF EXISTS " + MetaTable.TABLE_NAME);

		// create new meta Table
		db.execSQL("CREATE TABLE " + MetaTable.TABLE_NAME
				+ " (" + MetaTable._ID + " INTEGER,"
				+ MetaTable.TYPE + " TEXT,"
				+ MetaTable.NAME + " TEXT,"
				+ MetaTable.INFO + " TEXT,"
				+ MetaTable.SORT + " INTEGER,"
				+ MetaTable.MODE + " TEXT,"
				+ MetaTable.LINK + " TEXT, "
				+ "PRIMARY KEY ("
				+ MetaTable.MODE + ", "
				+ MetaTable.LINK + ", "
				+ MetaTable.NAME
				+ ") "
				+ ") ");
	}

	private static abstract class MetaTable implements BaseColumns {

		public static final String TABLE_NAME = "meta";

		public static final String TYPE = "type";
		public static final String NAME = "name";
		public static final String INFO = "info";
		public static final String SORT = "sort";
		public static final String MODE = "mode";
		public static final String LINK = "link";

	}


}
