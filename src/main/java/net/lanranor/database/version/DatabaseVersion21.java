/*
 * Creates the question table in one statement; it fails if a question table already exists.
 */
package net.lanranor.database.version;

import android.database.sqlite.SQLiteDatabase;

import net.lanranor.database.BaseColumns;

/**
 * creates question table
 */
public class DatabaseVersion21 {

	/**
	 * The primary key is the pair _ID and EVENT_SLUG, so the same _ID may appear once per event
	 * slug. Because _ID is not a lone INTEGER PRIMARY KEY, it does not alias the rowid and gets no
	 * generated value. LINK is typed INTEGER at this step.
	 */
	public static void update(SQLiteDatabase db) {

		// create question table
		db.execSQL("CREATE TABLE " + QuestionTable.TABLE_NAME
				+ " (" + QuestionTable._ID + " INTEGER,"
				+ QuestionTable.EVENT_SLUG + " TEXT,"
				+ QuestionTable.EXT_ID + " TEXT,"
				+ QuestionTable.TYPE + " TEXT,"
				+ QuestionTable.MODE + " TEXT,"
				+ QuestionTable.LINK + " INTEGER,"
				+ QuestionTable.INFO + " TEXT,"
				+ QuestionTable.FROM_PERSON + " INTEGER,"
				+ QuestionTable.STATUS + " INTEGER,"
				+ QuestionTable.PREMIUM + " INTEGER,"
				+ "PRIMARY KEY ("
					+ QuestionTable._ID + ","
					+ QuestionTable.EVENT_SLUG
				+ ") )");
	}

	/**
	 * Adds type, name and info to the imported BaseColumns, which supplies _ID and EVENT_SLUG.
	 */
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

	}
}
