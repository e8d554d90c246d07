/*
 * Adds city, state and country text columns to both the lead and the person tables, running six
 * ALTER TABLE statements one after another on the same db. The two nested classes give the table
 * and column names, and the three new column names are the same strings in each table.
 */
package net.lanranor.database.version;

import android.database.sqlite.SQLiteDatabase;

import net.lanranor.database.EntityBaseColumns;

public class DatabaseVersion38 {

    public static void update(SQLiteDatabase db) {
        // None of these statements is wrapped in try/catch, so the first one that fails, for
        // instance on a column that already exists, throws out of update, and the ALTERs after it
        // are not run by this method.
        db.execSQL("ALTER TABLE " + LeadTable.TABLE_NAME + " ADD COLUMN " + LeadTable.CITY + " TEXT");
        db.execSQL("ALTER TABLE " + LeadTable.TABLE_NAME + " ADD COLUMN " + LeadTable.STATE + " TEXT");
        db.execSQL("ALTER TABLE " + LeadTable.TABLE_NAME + " ADD COLUMN " + LeadTable.COUNTRY + " TEXT");
        // The person columns are added after the lead ones; existing rows in both tables hold NULL
        // in every new column.
        db.execSQL("ALTER TABLE " + PersonTable.TABLE_NAME + " ADD COLUMN " + PersonTable.CITY + " TEXT");
        db.execSQL("ALTER TABLE " + PersonTable.TABLE_NAME + " ADD COLUMN " + PersonTable.STATE + " TEXT");
        db.execSQL("ALTER TABLE " + PersonTable.TABLE_NAME + " ADD COLUMN " + PersonTable.COUNTRY + " TEXT");
    }

    /**
     * Person table names as this migration sees them, extending EntityBaseColumns; CITY, STATE and
     * COUNTRY have the same values as the lead constants below.
     */
    private static abstract class PersonTable implements EntityBaseColumns {
        public static final String TABLE_NAME = "person";

        public static final String EXT_ID = "ext_id";

        public static final String PHONE = "phone";

        public static final String HEADLINE = "headline";

        public static final String MAIL = "mail";

        public static final String PREMIUM = "premium";

        public static final String JOB_TITLE = "job_title";

        public static final String COMPANY_NAME = "company_name";

        public static final String CREDENTIAL_ID = "credential_id";

        public static final String TEAM = "team";

        public static final String PHOTO = "photo";

        public static final String ATTENDING_START_TIME = "attending_start_time";

        public static final String ATTENDING_END_TIME = "attending_end_time";

        public static final String COMPANY = "company";

        public static final String SEARCH_ASCII = "search_ascii";

        public static final String IS_AVAILABLE_FOR_MEETING = "is_available_for_meeting";

        public static final String APID = "apid";

        public static final String CITY = "city";

        public static final String STATE = "state";

        public static final String COUNTRY = "country";

    }

    /**
     * Lead table names, repeating the lead column list from the credential_type migration plus the
     * three location columns.
     */
    private static abstract class LeadTable implements EntityBaseColumns {
        public static final String TABLE_NAME = "lead";

        public static final String CREDENTIAL_ID = "credential_id";

        public static final String PERSON_ID = "person_id";

        public static final String RALF_ID = "ralf_id";

        public static final String TEAM = "team";

        public static final String JOB_TITLE = "job_title";

        public static final String COMPANY_NAME = "company_name";

        public static final String EMAIL = "email";

        public static final String PHONE = "phone";

        public static final String PUB_DATE = "pub_date";

        public static final String ACTIVE = "active";

        public static final String SCANNED_INFO = "scanned_info";

        public static final String SEARCH_ASCII = "search_ascii";

        public static final String SYNC = "sync";

        public static final String FROM_PERSON = "from_person";

        public static final String CREDENTIAL_TYPE = "credential_type";

        public static final String CITY = "city";

        public static final String STATE = "state";

        public static final String COUNTRY = "country";
    }

}
