/*
 * Resets the person entry of updateTable by setting its lastUpdate to the text 0. Rows of other
 * types keep their values, and a missing person row leaves the table unchanged.
 */
package net.lanranor.database.version;

import android.database.sqlite.SQLiteDatabase;

import net.lanranor.database.BaseColumns;

/**
 * updated last update entry for person
 */
public class DatabaseVersion28 {
	public static void update(SQLiteDatabase db){
		db.execSQL("UPDATE " + UpdateTable.TABLE_NAME + " SET " + UpdateTable.LAST_UPDATE + "='0' WHERE " + UpdateTable.TYPE + " ='person'");
	}

	private static abstract class UpdateTable implements BaseColumns {

		public static final String TABLE_NAME = "updateTable";

		public static final String TYPE = "type";
		public static final String LAST_UPDATE = "lastUpdate";
	}

}
