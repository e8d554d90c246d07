/*
 * Makes three changes in sequence. It adds team and credential_id to person and zeroes the person
 * entry in updateTable. It then rebuilds bookmark around an autoincrement key, and finally creates
 * the lead table. The bookmark rebuild renames, creates, copies and drops: rows are read by column
 * name from bookmarkTableOld and inserted into the new table. The old table is dropped once the
 * cursor is closed. Each block touches different tables, so only the steps inside the bookmark
 * rebuild depend on their order.
 */
package net.lanranor.database.version;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import net.lanranor.database.BaseColumns;

/**
 *  added tables for lead and modifies tables bookmark and person
 */
public class DatabaseVersion23 {

	/**
	 * Runs once per database: repeating it fails at the first ADD COLUMN, since team would already
	 * exist.
	 */
	public static void update(SQLiteDatabase db) {

		// modify person
		db.execSQL("ALTER TABLE " + PersonTable.TABLE_NAME +  " ADD COLUMN " + PersonTable.TEAM + " INTEGER DEFAULT 0");
		// Existing person rows get team 0 from the default and a null credential_id.
		db.execSQL("ALTER TABLE " + PersonTable.TABLE_NAME +  " ADD COLUMN " + PersonTable.CREDENTIAL_ID + " TEXT");
		// Sets the stored lastUpdate for the person type to the text 0; if no such row exists,
		// nothing changes.
		db.execSQL("UPDATE " + UpdateTable.TABLE_NAME + " SET " + UpdateTable.LAST_UPDATE + "='0' WHERE " + UpdateTable.TYPE + " ='person'");


		// rename bookmark table
		db.execSQL("ALTER TABLE " + BookmarkTable.TABLE_NAME + " RENAME TO " + "bookmarkTableOld");

		// create new bookmark table
		db.execSQL("CREATE TABLE " + BookmarkTable.TABLE_NAME
				+ " (" + BookmarkTable._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ BookmarkTable.EVENT_SLUG + " TEXT,"
				+ BookmarkTable.EXT_ID + " TEXT,"
				+ BookmarkTable.RALF_ID + " INTEGER DEFAULT 0,"
				+ BookmarkTable.ACTIVE + " INTEGER,"
				+ BookmarkTable.NAME + " TEXT,"
				+ BookmarkTable.INFO + " TEXT,"
				+ BookmarkTable.TYPE + " TEXT,"
				+ BookmarkTable.VALUE + " TEXT NOT NULL,"
				+ BookmarkTable.LAST_UPDATE + " INTEGER,"
				+ BookmarkTable.SYNC + " INTEGER DEFAULT 0,"
				+ BookmarkTable.MODE + " TEXT NOT NULL,"
				+ BookmarkTable.LINK + " TEXT NOT NULL,"
				+ BookmarkTable.PUB_DATE + " INTEGER,"
				+ BookmarkTable.FROM_PERSON + " INTEGER,"
				+ BookmarkTable.TEMP_LINK + " INTEGER DEFAULT 0"
				+ ")");


		// copy bookmarks
		Cursor c = db.rawQuery("SELECT * FROM bookmarkTableOld", null);

		// Each old row becomes one new row. The old _ID is kept in ralf_id, and AUTOINCREMENT
		// assigns the new _ID. For example, the first row copied, whatever its old _ID (say 7),
		// gets _ID 1 and ralf_id 7.
		while (c.moveToNext()) {
			ContentValues values = new ContentValues();

			values.put(BookmarkTable.RALF_ID, c.getLong(c.getColumnIndex(BookmarkTable._ID)));
			values.put(BookmarkTable.EXT_ID, c.getString(c.getColumnIndex(BookmarkTable.EXT_ID)));
			values.put(BookmarkTable.ACTIVE, c.getInt(c.getColumnIndex(BookmarkTable.ACTIVE)));
			values.put(BookmarkTable.NAME, c.getString(c.getColumnIndex(BookmarkTable.NAME)));
			values.put(BookmarkTable.INFO, c.getString(c.getColumnIndex(BookmarkTable.INFO)));
			values.put(BookmarkTable.VALUE, c.getInt(c.getColumnIndex(BookmarkTable.VALUE)));
			values.put(BookmarkTable.MODE, c.getString(c.getColumnIndex(BookmarkTable.MODE)));
			values.put(BookmarkTable.LINK, c.getString(c.getColumnIndex(BookmarkTable.LINK)));
			values.put(BookmarkTable.TYPE, c.getString(c.getColumnIndex(BookmarkTable.TYPE)));
			values.put(BookmarkTable.SYNC, c.getInt(c.getColumnIndex(BookmarkTable.SYNC)));
			values.put(BookmarkTable.LAST_UPDATE, c.getLong(c.getColumnIndex(BookmarkTable.LAST_UPDATE)));
			values.put(BookmarkTable.FROM_PERSON, c.getLong(c.getColumnIndex(BookmarkTable.FROM_PERSON)));
			values.put(BookmarkTable.PUB_DATE, c.getLong(c.getColumnIndex(BookmarkTable.PUB_DATE)));
			values.put(BookmarkTable.EVENT_SLUG, c.getString(c.getColumnIndex(BookmarkTable.EVENT_SLUG)));

			// temp_link is not set, so every copied row takes its default 0. If mode or link is
			// null, insert returns -1 instead of throwing, and that row is left out.
			db.insert(BookmarkTable.TABLE_NAME, null, values);
		}

		c.close();

		// Runs only after the loop and c.close(), so the cursor never reads a dropped table.
		db.execSQL("DROP TABLE bookmarkTableOld");

		// create lead table
		db.execSQL("CREATE TABLE " + LeadTable.TABLE_NAME
				+ " (" + LeadTable._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ LeadTable.RALF_ID + " INTEGER,"
				+ LeadTable.EVENT_SLUG + " TEXT,"
				+ LeadTable.SYNC + " INTEGER DEFAULT 0,"
				+ LeadTable.ACTIVE + " INTEGER,"
				+ LeadTable.CREDENTIAL_ID + " TEXT,"
				+ LeadTable.SCANNED_INFO + " TEXT,"
				+ LeadTable.SEARCH_ASCII + " TEXT,"
				+ LeadTable.JOB_TITLE + " TEXT,"
				+ LeadTable.COMPANY_NAME + " TEXT,"
				+ LeadTable.TYPE + " TEXT,"
				+ LeadTable.NAME + " TEXT,"
				+ LeadTable.INFO + " TEXT,"
				+ LeadTable.PERSON_ID + " INTEGER,"
				+ LeadTable.FROM_PERSON + " INTEGER,"
				+ LeadTable.TEAM + " INTEGER,"
				+ LeadTable.PHONE + " TEXT,"
				+ LeadTable.EMAIL + " TEXT"
				+ ")");

	}

	/**
	 * Local copy of the shared type, name and info column names; _ID and EVENT_SLUG come from the
	 * imported BaseColumns.
	 */
	private interface EntityBaseColumns extends BaseColumns {
		public static final String TYPE = "type";
		public static final String NAME = "name";
		public static final String INFO = "info";
	}

	/**
	 * Names for updateTable, used only by the reset of the person entry.
	 */
	private static abstract class UpdateTable implements BaseColumns {

		public static final String TABLE_NAME = "updateTable";

		public static final String TYPE = "type";
		public static final String LAST_UPDATE = "lastUpdate";
	}

	/**
	 * Column names for person; this step reads only TABLE_NAME, TEAM and CREDENTIAL_ID.
	 */
	private static abstract class PersonTable implements EntityBaseColumns {

		public static final String TABLE_NAME = "person";

		public static final String EXT_ID = "ext_id";
		public static final String TEAM = "team";
		public static final String PREMIUM = "premium";
		public static final String COMPANY = "company";
		public static final String JOB_TITLE = "job_title";
		public static final String COMPANY_NAME = "company_name";
		public static final String ATTENDING_START_TIME = "attending_start_time";
		public static final String ATTENDING_END_TIME = "attending_end_time";
		public static final String IS_AVAILABLE_FOR_MEETING = "is_available_for_meeting";
		public static final String HEADLINE = "headline";
		public static final String PHONE = "phone";
		public static final String MAIL = "mail";
		public static final String PHOTO = "photo";
		public static final String SEARCH_ASCII = "search_ascii";
		public static final String CREDENTIAL_ID = "credential_id";

	}

	/**
	 * Column names of bookmark after this step. They serve both for reading bookmarkTableOld and
	 * for writing the new table, so a name used in the copy must exist in both.
	 */
	private static abstract class BookmarkTable implements EntityBaseColumns {

		public static final String TABLE_NAME = "bookmark";

		public static final String EXT_ID = "ext_id";
		public static final String RALF_ID = "ralf_id";
		public static final String ACTIVE = "active";
		public static final String VALUE = "value";
		public static final String LAST_UPDATE = "last_update";
		public static final String SYNC = "sync";
		public static final String MODE = "mode";
		public static final String LINK = "link";
		public static final String PUB_DATE = "pub_date";
		public static final String FROM_PERSON = "from_person";
		public static final String TEMP_LINK = "temp_link";

	}

	/**
	 * Lead column names. PERSON_ID maps to a column named person. credential_id, team and
	 * from_person match the names used in person and bookmark.
	 */
	private static abstract class LeadTable implements EntityBaseColumns {

		public static final String TABLE_NAME = "lead";

		public static final String CREDENTIAL_ID = "credential_id";
		public static final String SCANNED_INFO = "scanned_info";
		public static final String SEARCH_ASCII = "search_ascii";
		public static final String JOB_TITLE = "job_title";
		public static final String COMPANY_NAME = "company_name";
		public static final String PERSON_ID = "person";
		public static final String FROM_PERSON = "from_person";
		public static final String TEAM = "team";
		public static final String PHONE = "phone";
		public static final String EMAIL = "email";
		public static final String RALF_ID = "ralf_id";
		public static final String ACTIVE = "active";
		public static final String SYNC = "sync";

	}

}
