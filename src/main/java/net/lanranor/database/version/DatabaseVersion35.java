/*
 * Adds an apid text column to the person table, catching any failure of that statement.
 */
package net.lanranor.database.version;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.crashlytics.android.Crashlytics;

/**
 * Database version 35.
 */
public class DatabaseVersion35 {

    public static void update(SQLiteDatabase db) {
        // 1) add apid to table person
        try {
            // If the ALTER throws, for instance because person already has an apid column, the
            // exception goes to Crashlytics.logException and update still returns normally, so the
            // upgrade is not aborted. On success, existing rows hold NULL in apid.
            db.execSQL("ALTER TABLE " + PersonTable.TABLE_NAME + " ADD COLUMN " + PersonTable.APID + " TEXT");
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }


    /**
     * Holds the person table name and column names as string constants, with _ID from
     * android.provider.BaseColumns; the statement above reads TABLE_NAME and APID.
     */
    private static abstract class PersonTable implements BaseColumns {

        public static final String TABLE_NAME = "person";

        public static final String EXT_ID = "ext_id";

        public static final String PHONE = "phone";

        public static final String HEADLINE = "headline";

        public static final String MAIL = "mail";

        public static final String COMPANY = "company";

        public static final String PREMIUM = "premium";

        public static final String JOB_TITLE = "job_title";

        public static final String COMPANY_NAME = "company_name";

        public static final String CREDENTIAL_ID = "credential_id";

        public static final String TEAM = "team";

        public static final String PHOTO = "photo";

        public static final String ATTENDING_START_TIME = "attending_start_time";

        public static final String ATTENDING_END_TIME = "attending_end_time";

        public static final String SEARCH_ASCII = "search_ascii";

        public static final String IS_AVAILABLE_FOR_MEETING = "is_available_for_meeting";

        public static final String APID = "apid";
    }

}
