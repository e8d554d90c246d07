/*
 * Adds a credential_type text column to the lead table; existing lead rows hold NULL in it.
 */
package net.lanranor.database.version;

import android.database.sqlite.SQLiteDatabase;

import net.lanranor.database.EntityBaseColumns;

public class DatabaseVersion34 {

    public static void update(SQLiteDatabase db) {
        // Runs outside any try block, so an SQL error here propagates out of update to its caller.
        db.execSQL("ALTER TABLE " + LeadTable.TABLE_NAME + " ADD COLUMN " + LeadTable.CREDENTIAL_TYPE + " TEXT");
    }

    /**
     * Lists the lead table's name and column names as string constants, with further base columns
     * inherited from EntityBaseColumns; update builds its statement from TABLE_NAME and
     * CREDENTIAL_TYPE.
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

    }

}
