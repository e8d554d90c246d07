/*
 * Sets lastUpdate to the text 0 in the updateTable row whose type is product. Other rows keep
 * their values, and a missing product row leaves the table unchanged.
 */
package net.lanranor.database.version;

import android.database.sqlite.SQLiteDatabase;

import net.lanranor.database.BaseColumns;

/**
 * updated last update entry for product
 */
public class DatabaseVersion29 {
	public static void update(SQLiteDatabase db){
		db.execSQL("UPDATE " + UpdateTable.TABLE_NAME + " SET " + UpdateTable.LAST_UPDATE + "='0' WHERE " + UpdateTable.TYPE + " ='product'");
	}

	private static abstract class UpdateTable implements BaseColumns {

		public static final String TABLE_NAME = "updateTable";

		public static final String TYPE = "type";
		public static final String LAST_UPDATE = "lastUpdate";
	}
}
