/*
 * Rebuilds the question table to add pub_date and to change link from INTEGER to TEXT. The live
 * table is renamed to questionTableOld and a new question table is created. Every old row is
 * copied with pub_date set to the migration time, then the old table is dropped. The drop comes
 * only after all rows are copied and the cursor is closed.
 */
package net.lanranor.database.version;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Calendar;

import net.lanranor.database.BaseColumns;

/**
 * adds pub_date to questions
 */
public class DatabaseVersion22 {

	public static void update(SQLiteDatabase db) {

		db.execSQL("ALTER TABLE " + QuestionTable.TABLE_NAME + " RENAME TO " +
				"questionTableOld");

		// create question table
		db.execSQL("CREATE TABLE " + QuestionTable.TABLE_NAME
				+ " (" + QuestionTable._ID + " INTEGER,"
				+ QuestionTable.EVENT_SLUG + " TEXT,"
				+ QuestionTable.EXT_ID + " TEXT,"
				+ QuestionTable.TYPE + " TEXT,"
				+ QuestionTable.MODE + " TEXT,"
				+ QuestionTable.LINK + " TEXT,"
				+ QuestionTable.INFO + " TEXT,"
				+ QuestionTable.PUB_DATE + " INTEGER,"
				+ QuestionTable.FROM_PERSON + " INTEGER,"
				+ QuestionTable.STATUS + " INTEGER,"
				+ QuestionTable.PREMIUM + " INTEGER,"
				+ "PRIMARY KEY ("
				+ QuestionTable._ID + ","
				+ QuestionTable.EVENT_SLUG
				+ ") )");

		// Columns are read by name through getColumnIndex, so their order in the old table does
		// not matter.
		Cursor c = db.rawQuery("SELECT * FROM questionTableOld", null);

		while (c.moveToNext()) {
			ContentValues values = new ContentValues();

			values.put(QuestionTable._ID, c.getLong(c.getColumnIndex(QuestionTable._ID)));
			values.put(QuestionTable.EVENT_SLUG, c.getString(c.getColumnIndex(QuestionTable.EVENT_SLUG)));
			values.put(QuestionTable.EXT_ID, c.getString(c.getColumnIndex(QuestionTable.EXT_ID)));
			values.put(QuestionTable.TYPE, c.getString(c.getColumnIndex(QuestionTable.TYPE)));
			values.put(QuestionTable.MODE, c.getString(c.getColumnIndex(QuestionTable.MODE)));
			// The old link value is read as a string, so an integer link such as 42 is stored as
			// the text 42.
			values.put(QuestionTable.LINK, c.getString(c.getColumnIndex(QuestionTable.LINK)));
			values.put(QuestionTable.INFO, c.getString(c.getColumnIndex(QuestionTable.INFO)));
			// Current time in whole seconds, so 5,999 ms divided by 1000 gives 5. Each row takes
			// its own reading, so rows copied across a second boundary get different values.
			values.put(QuestionTable.PUB_DATE, Calendar.getInstance().getTimeInMillis() / 1000);
			values.put(QuestionTable.FROM_PERSON, c.getLong(c.getColumnIndex(QuestionTable.FROM_PERSON)));
			values.put(QuestionTable.STATUS, c.getInt(c.getColumnIndex(QuestionTable.STATUS)));
			values.put(QuestionTable.PREMIUM, c.getInt(c.getColumnIndex(QuestionTable.PREMIUM)));

			db.insert(QuestionTable.TABLE_NAME, null, values);
		}

		c.close();

		db.execSQL("DROP TABLE questionTableOld");
	}

	private static interface EntityBaseColumns extends BaseColumns {

		public static final String TYPE = "type";
		public static final String NAME = "name";
		public static final String INFO = "info";

	}

	private static abstract class QuestionTable implements EntityBaseColumns {

		public static final String TABLE_NAME = "question";

		public static final String EXT_ID = "ext_id";
		public static final String MODE = "mode";
		public static final String LINK = "link";
		public static final String FROM_PERSON = "from_person";
		public static final String STATUS = "status";
		public static final String PREMIUM = "premium";
		public static final String PUB_DATE = "pub_date";

	}
}
