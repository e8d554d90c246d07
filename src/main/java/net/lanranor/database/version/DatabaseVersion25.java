/*
 * Resets lastUpdate to the text 0 in the updateTable row whose type is category. If no such row
 * exists, the statement changes nothing and does not fail.
 */
package net.lanranor.database.version;

import android.database.sqlite.SQLiteDatabase;

import net.lanranor.database.BaseColumns;

/**
 * resets last update entry for category
 */
public class DatabaseVersion25 {
	public static void update(SQLiteDatabase db){
		db.execSQL("UPDATE " + UpdateTable.TABLE_NAME + " SET " + UpdateTable.LAST_UPDATE + "='0' WHERE " + UpdateTable.TYPE + " ='category'");
	}

	public static abstract class UpdateTable implements BaseColumns {

		public static final String TABLE_NAME = "updateTable";

		public static final String TYPE = "type";
		public static final String LAST_UPDATE = "lastUpdate";
	}
}
