/*
 * Adds an integer pub_date column to the lead table; rows already present take the default 0
 * rather than null.
 */
package net.lanranor.database.version;

import android.database.sqlite.SQLiteDatabase;

import net.lanranor.database.EntityBaseColumns;

/**
 * update leads
 */
public class DatabaseVersion27 {

	public static void update(SQLiteDatabase db) {
		// ADD COLUMN fails if pub_date already exists, so this step cannot be applied twice to the
		// same database.
		db.execSQL("ALTER TABLE " + LeadTable.TABLE_NAME + " ADD COLUMN "
				+ LeadTable.PUB_DATE + " INTEGER DEFAULT 0");
	}

	/**
	 * Column names for lead; update reads only TABLE_NAME and PUB_DATE.
	 */
	private static abstract class LeadTable implements EntityBaseColumns {

		public static final String TABLE_NAME = "lead";

		public static final String CREDENTIAL_ID = "credential_id";
		public static final String SCANNED_INFO = "scanned_info";
		public static final String SEARCH_ASCII = "search_ascii";
		public static final String JOB_TITLE = "job_title";
		public static final String COMPANY_NAME = "company_name";
		public static final String PERSON_ID = "person_id";
		public static final String FROM_PERSON = "from_person";
		public static final String TEAM = "team";
		public static final String PHONE = "phone";
		public static final String EMAIL = "email";
		public static final String RALF_ID = "ralf_id";
		public static final String ACTIVE = "active";
		public static final String SYNC = "sync";
		public static final String PUB_DATE = "pub_date";

	}
}
