/*
 * Migrates a SQLite schema in two ways: it adds seven columns to the person table, then creates
 * the participant_agenda table. The static update method runs the statements one after another on
 * the database it is given. The two nested constant holders supply every table and column name, so
 * the SQL strings are built from one place. Run update only once per database: the person table
 * must lack these columns and participant_agenda must not exist yet, because SQLite rejects adding
 * a column that exists or creating a table that exists.
 */
package net.lanranor.database.version;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class DatabaseVersion9 {

    /**
     * Each execSQL runs on its own; if one throws an SQLException, the statements after it are not
     * run. Any transaction around the whole step is up to the caller.
     */
    public static void update(SQLiteDatabase database) {
        database.execSQL("ALTER TABLE " + PersonTable.TABLE_NAME + " ADD COLUMN " + PersonTable.COMPANY + " INTEGER");
        database.execSQL("ALTER TABLE " + PersonTable.TABLE_NAME + " ADD COLUMN " + PersonTable.JOB_TITLE + " TEXT");
        database.execSQL("ALTER TABLE " + PersonTable.TABLE_NAME + " ADD COLUMN " + PersonTable.HEADLINE + " TEXT");
        database.execSQL("ALTER TABLE " + PersonTable.TABLE_NAME + " ADD COLUMN " + PersonTable.COMPANY_NAME + " TEXT");
        database.execSQL("ALTER TABLE " + PersonTable.TABLE_NAME + " ADD COLUMN " + PersonTable.PHONE + " TEXT");
        database.execSQL("ALTER TABLE " + PersonTable.TABLE_NAME + " ADD COLUMN " + PersonTable.MAIL + " TEXT");
        // Only premium gets a DEFAULT, so existing person rows read 0 there; the other six added
        // columns read NULL in rows that existed before this step.
        database.execSQL("ALTER TABLE " + PersonTable.TABLE_NAME + " ADD COLUMN " + PersonTable.PREMIUM + " INTEGER DEFAULT 0");

        // The table gets two identifier columns: _id from BaseColumns, declared INTEGER PRIMARY
        // KEY and so an alias of the SQLite rowid, and a separate plain integer id column. The
        // date columns are stored as INTEGER.
        database.execSQL("CREATE TABLE " + ParticipantAgendaTable.TABLE_NAME + " ("
                + ParticipantAgendaTable._ID + " INTEGER PRIMARY KEY,"
                + ParticipantAgendaTable.ID + " INTEGER,"
                + ParticipantAgendaTable.OBJECT_ID + " INTEGER,"
                + ParticipantAgendaTable.OBJECT_TYPE_ID + " INTEGER,"
                + ParticipantAgendaTable.TITLE + " TEXT,"
                + ParticipantAgendaTable.TYPE + " TEXT,"
                + ParticipantAgendaTable.PERSON + " INTEGER,"
                + ParticipantAgendaTable.START_DATE + " INTEGER,"
                + ParticipantAgendaTable.END_DATE + " INTEGER,"
                + ParticipantAgendaTable.RECORD_DATE + " INTEGER"
                + ")");
    }

    /**
     * Column names of the person table; update reads TABLE_NAME and the seven constants for the
     * columns added here.
     */
    private static abstract class PersonTable implements BaseColumns {
        public static final String TABLE_NAME           = "person";

        public static final String EXT_ID               = "ext_id";
        public static final String NAME                 = "name";
        public static final String INFO                 = "info";
        public static final String PHOTO                = "photo";
        public static final String TYPE                 = "type";
        public static final String COMPANY              = "company";
        public static final String JOB_TITLE            = "job_title";
        public static final String HEADLINE             = "headline";
        public static final String COMPANY_NAME         = "company_name";

        public static final String PHONE                = "phone";
        public static final String MAIL                 = "mail";

        public static final String PREMIUM               = "premium";

        public static final String IS_AVAILABLE_FOR_MEETING = "is_available_for_meeting";
        public static final String ATTENDING_START_TIME     = "attending_start_time";
        public static final String ATTENDING_END_TIME       = "attending_end_time";

        public static final String SEARCH_ASCII         = "search_ascii";
    }

    private static abstract class ParticipantAgendaTable implements BaseColumns {
        public static final String TABLE_NAME           = "participant_agenda";

        public static final String ID                   = "id";
        public static final String OBJECT_ID            = "object_id";
        public static final String OBJECT_TYPE_ID       = "object_type_id";
        /**
         * The TITLE constant maps to the column "name", so raw queries that want the title must
         * use "name".
         */
        public static final String TITLE                = "name";
        public static final String TYPE                 = "type";
        public static final String PERSON               = "person_id";
        public static final String START_DATE           = "startdate";
        public static final String END_DATE             = "enddate";
        public static final String RECORD_DATE          = "recorddate";
    }
}
