/*
 * Sets lastUpdate to the text 0 for the updateTable rows of type ongoing and webview, one
 * statement each. A missing row leaves the other statement unaffected.
 */
package net.lanranor.database.version;

import android.database.sqlite.SQLiteDatabase;

import net.lanranor.database.BaseColumns;

/**
 * resets last update entries for ongoing and webview
 */
public class DatabaseVersion26 {

	public static void update(SQLiteDatabase db) {
		db.execSQL("UPDATE " + UpdateTable.TABLE_NAME + " SET " + UpdateTable.LAST_UPDATE + "='0' WHERE " + UpdateTable.TYPE + " ='ongoing'");
		db.execSQL("UPDATE " + UpdateTable.TABLE_NAME + " SET " + UpdateTable.LAST_UPDATE + "='0' WHERE " + UpdateTable.TYPE + " ='webview'");
	}

	/**
	 * Public column names for updateTable at this step.
	 */
	public static abstract class UpdateTable implements BaseColumns {

		public static final String TABLE_NAME = "updateTable";

		public static final String TYPE = "type";
		public static final String LAST_UPDATE = "lastUpdate";
	}
}
