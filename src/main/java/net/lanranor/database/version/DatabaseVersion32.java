/*
 * Sets lastUpdate to the string '0' in the updateTable row whose type is 'entry', without any
 * schema change; the nested class holds only the names used in that statement.
 */
package net.lanranor.database.version;

import android.database.sqlite.SQLiteDatabase;

import net.lanranor.database.BaseColumns;

public class DatabaseVersion32 {

	public static void update(SQLiteDatabase db) {

		db.execSQL("UPDATE " + UpdateTable.TABLE_NAME + " SET " + UpdateTable.LAST_UPDATE + "='0'" + " WHERE " + UpdateTable.TYPE +" ='entry'");
	}

	private static abstract class UpdateTable implements BaseColumns {
		public static final String TABLE_NAME = "updateTable";

		public static final String TYPE = "type";

		public static final String LAST_UPDATE = "lastUpdate";
	}

}
