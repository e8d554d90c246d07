/*
 * Migrates the app's SQLite schema and its shared preferences so that stored data is scoped by an
 * event slug. update reads the slug from a string resource, or falls back to a fixed value, and
 * copies the general preferences into a preferences file named by that slug. It then visits the
 * tables in a fixed order. Most tables are rebuilt: the old table is renamed, a new one is created
 * whose primary key includes the slug, each row is copied with the slug filled in, and the old
 * table is dropped. Five tables only gain a slug column, notification is dropped, menu is
 * recreated empty, and subevent is created new. The slug sits in one static field that update sets
 * first and every helper reads, and the nested constant classes supply the column names.
 */
package net.lanranor.database.version;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.database.BaseColumns;

/**
 * Holds only static members and has no instance state. Its single public entry point is update,
 * which must run before any helper because the helpers read mEventSlug.
 */
public class DatabaseVersion20 {

    /**
     * Slug stamped into every migrated row and used as the new preferences file name. It is set
     * once at the start of update. Every helper reads it without a null check, so calling a helper
     * first would write null into the slug columns.
     */
    private static String mEventSlug;

    /**
     * Runs the whole migration on the given database. update opens no transaction of its own. An
     * SQL failure in any step throws out of update and leaves the steps already run in place, so
     * the caller decides what is rolled back.
     */
    public static void update(SQLiteDatabase db) {
        // Resources.getString throws if the resource id is missing. Because this happens before
        // any database work, such a failure leaves the schema untouched.
        mEventSlug = AppgradeApplication.getContext().getResources().getString(R.string.migrate_event_slug);
        // TextUtils.isEmpty treats both null and a zero-length string as empty. Only a real slug
        // marks the app as running for the first time. The fallback path leaves isFirstRunning
        // unchanged.
        if (!TextUtils.isEmpty(mEventSlug)) {
            setFirstRunning();
        } else {
            // Fallback slug used when the resource gives nothing. From here on it is used exactly
            // like a real slug: as the preferences file name and as the value in every slug
            // column.
            mEventSlug = "deprecated";
        }

        // Must run after setFirstRunning. That call writes isFirstRunning=true into
        // "application-preferences", and this copy then carries that flag into the slug-named file
        // as well. Swapping the two calls would leave the flag out of the new file.
        saveSharedPreferences();
        // Each step rewrites one table and depends only on mEventSlug, not on another step's
        // output. The exceptions are the menu row reset in updateTable, which matches the menu
        // table being dropped and recreated empty further down.
        updateTable(db);
        companyTable(db);
        categoryTable(db);
        categoryRelationTable(db);
        onGoingTable(db);
        personTable(db);
        relationOnGoingPersonTable(db);
        placeTable(db);
        relationCompanyPlaceTable(db);
        relationPersonPlaceTable(db);
        relationEntryPlaceTable(db);
        advertisementTable(db);
        productTable(db);
        attachmentTable(db);
        // Drops the notification table with IF EXISTS. This is one of only two steps that tolerate
        // an absent table, the other being bookmarkCountTable.
        notificationTable(db);
        noteTable(db);
        noteRelationTable(db);
        entryTable(db);
        webViewTable(db);
        metaTable(db);
        mailTable(db);
        // Recreates menu with no rows. The matching lastUpdate value was already set to 0 by
        // updateTable.
        menuTable(db);
        hyperlinkTable(db);
        bookmarkTable(db);
        bookmarkCountTable(db);
        participantAgendaTable(db);
        // Creates subevent without IF NOT EXISTS, so it runs last and assumes no subevent table
        // exists yet. If one exists, execSQL throws after every other table has already been
        // migrated.
        createSubeventTable(db);
    }

    /**
     * Copies every supported entry from the shared "application-preferences" file into a file
     * named by mEventSlug. The source file is read but never cleared. Keys already present in the
     * target are overwritten, and target keys absent from the source are kept.
     */
    private static void saveSharedPreferences() {
        // getAll returns a snapshot map of the old file. Writing to the new editor therefore
        // cannot change what this loop iterates over, even if the slug happened to equal the old
        // file name.
        Map<String, ?> oldMap = AppgradeApplication.getContext().getSharedPreferences("application-preferences", Context.MODE_PRIVATE).getAll();
        SharedPreferences.Editor newSP = AppgradeApplication.getContext().getSharedPreferences(mEventSlug, Context.MODE_PRIVATE).edit();
        // Each value is dispatched by its runtime type, because SharedPreferences stores typed
        // values and the editor needs the matching put method.
        for (String key : oldMap.keySet()) {
            Object obj = oldMap.get(key);
            if (obj instanceof String) {
                newSP.putString(key, (String) obj);
            } else if (obj instanceof Integer) {
                newSP.putInt(key, (Integer) obj);
            } else if (obj instanceof Boolean) {
                newSP.putBoolean(key, (Boolean) obj);
            } else if (obj instanceof Long) {
                newSP.putLong(key, (Long) obj);
            } else if (obj instanceof Float) {
                // Only String, Integer, Boolean, Long and Float get a branch. Any other stored
                // type, such as a string set, matches no branch and is not copied to the new file.
                newSP.putFloat(key, (Float) obj);
            }
        }
        // commit writes synchronously before returning. The copied preferences are therefore on
        // disk before the table migration starts, unlike apply, which would write in the
        // background.
        newSP.commit();
    }

    /**
     * Sets isFirstRunning to true in the shared "application-preferences" file. update calls it
     * only when the slug resource is non-empty, and before the preferences are copied, so the flag
     * also lands in the slug-named file.
     */
    private static void setFirstRunning() {
        Context context = AppgradeApplication.getContext();
        SharedPreferences pref = context.getSharedPreferences("application-preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("isFirstRunning", true);
        // commit blocks until written. saveSharedPreferences then reads this value back through
        // getAll on the same file.
        editor.commit();
    }

    /**
     * Creates an empty subevent table. Its composite key (_ID, slug) lets the same _ID exist once
     * per event. Times and flags are INTEGER columns and the remaining fields are TEXT.
     */
    private static void createSubeventTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + SubeventTable.TABLE_NAME + " (" +
                                                                SubeventTable._ID + " INTEGER," +
                                                                SubeventTable.EVENT_SLUG + " TEXT," +
                                                                SubeventTable.EXT_ID + " TEXT," +
                                                                SubeventTable.TYPE + " TEXT," +
                                                                SubeventTable.NAME + " TEXT," +
                                                                SubeventTable.INFO + " TEXT," +
                                                                SubeventTable.SLUG + " TEXT," +
                                                                SubeventTable.TIMEZONE + " TEXT," +
                                                                SubeventTable.START_TIME + " INTEGER," +
                                                                SubeventTable.END_TIME + " INTEGER," +
                                                                SubeventTable.PUB_TIME + " INTEGER," +
                                                                SubeventTable.ADDRESS + " TEXT," +
                                                                SubeventTable.SEARCH_ASCII + " TEXT," +
                                                                SubeventTable.USER_LEVEL + " INTEGER," +
                                                                SubeventTable.RESTRICTED + " INTEGER," +
                                                                SubeventTable.REGISTER_ENABLE + " INTEGER," +
                                                                "PRIMARY KEY (" + SubeventTable._ID + "," + SubeventTable.EVENT_SLUG + ") )");
    }

    /**
     * Column names for the subevent table. _ID and EVENT_SLUG are not declared here and come from
     * the project's BaseColumns interface. The class is abstract and only groups constants, so it
     * is never instantiated.
     */
    private abstract static class SubeventTable implements BaseColumns {

        public static final String TABLE_NAME = "subevent";
        public static final String EXT_ID = "ext_id";
        public static final String TYPE = "type";
        public static final String NAME = "name";
        public static final String INFO = "info";
        public static final String SLUG = "slug";
        public static final String TIMEZONE = "timezone";
        public static final String START_TIME = "start_time";
        public static final String END_TIME = "end_time";
        public static final String PUB_TIME = "pub_time";
        public static final String ADDRESS = "address";
        public static final String SEARCH_ASCII = "search_ascii";
        public static final String USER_LEVEL = "user_level";
        public static final String RESTRICTED = "restricted";
        public static final String REGISTER_ENABLE = "register_enable";
    }

    /**
     * Rebuilds updateTable, keyed by (type, slug) instead of by type alone, so each event keeps
     * its own last-update time per type. Old rows are stamped with the current slug.
     */
    private static void updateTable(SQLiteDatabase db) {
        // RENAME needs the old table to exist and no table named "updateTableOld" to be present.
        // Otherwise execSQL throws and nothing of this table is changed.
        db.execSQL("ALTER TABLE " + UpdateTable.TABLE_NAME + " RENAME TO " + UpdateTable.TABLE_NAME + "Old");
        // Both type and lastUpdate are NOT NULL. An old row with either value null fails its
        // insert, and that row is not carried over.
        db.execSQL("CREATE TABLE " + UpdateTable.TABLE_NAME + " (" +
                                                                    UpdateTable.EVENT_SLUG + " TEXT," +
                                                                    UpdateTable.TYPE + " TEXT NOT NULL," +
                                                                    UpdateTable.LAST_UPDATE + " INTEGER NOT NULL," +
                                                                    "PRIMARY KEY (" + UpdateTable.TYPE + "," + UpdateTable.EVENT_SLUG + ") )");

        Cursor cursor = db.rawQuery("SELECT * FROM " + UpdateTable.TABLE_NAME + "Old", null);
        while (cursor.moveToNext()) {
            ContentValues values = new ContentValues();
            // The slug is the same for every copied row. Because type is part of the key, each
            // distinct old type still yields one row in the new table.
            values.put(UpdateTable.EVENT_SLUG, mEventSlug);
            values.put(UpdateTable.TYPE, cursor.getString(cursor.getColumnIndex(UpdateTable.TYPE)));
            // The value is read as text and put back as a string, and the INTEGER affinity of the
            // column converts numeric text. For example, an old value 1500 is read as "1500" and
            // stored as the integer 1500 again.
            values.put(UpdateTable.LAST_UPDATE, cursor.getString(cursor.getColumnIndex(UpdateTable.LAST_UPDATE)));
            db.insert(UpdateTable.TABLE_NAME, null, values);
        }
        cursor.close();
        // Resets lastUpdate to 0 for the menu and config rows. The quoted '0' is stored as integer
        // 0 through the column's INTEGER affinity. If no row has one of these types, that UPDATE
        // simply changes nothing.
        db.execSQL("UPDATE " + UpdateTable.TABLE_NAME + " SET " + UpdateTable.LAST_UPDATE + "='0' WHERE " + UpdateTable.TYPE + " ='menu'");
        db.execSQL("UPDATE " + UpdateTable.TABLE_NAME + " SET " + UpdateTable.LAST_UPDATE + "='0' WHERE " + UpdateTable.TYPE + " ='config'");
        // Runs only after the cursor is closed. Dropping the table while the cursor over it is
        // still open could fail on the open statement.
        db.execSQL("DROP TABLE " + UpdateTable.TABLE_NAME + "Old");
    }

    /**
     * Rebuilds company with key (_ID, slug). It copies every old column and fills the slug. The
     * search_ascii column is copied only when the old table has it.
     */
    private static void companyTable(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + CompanyTable.TABLE_NAME + " RENAME TO " + CompanyTable.TABLE_NAME + "Old");
        // name is NOT NULL, so an old row with a null name fails its insert and is not copied.
        // premium and note default to 0, but both are always given a value during the copy below.
        db.execSQL("CREATE TABLE " + CompanyTable.TABLE_NAME + " (" +
                                                                    CompanyTable._ID + " INTEGER," +
                                                                    CompanyTable.EVENT_SLUG + " TEXT," +
                                                                    CompanyTable.TYPE + " TEXT," +
                                                                    CompanyTable.EXT_ID + " TEXT," +
                                                                    CompanyTable.NAME + " TEXT NOT NULL," +
                                                                    CompanyTable.INFO + " TEXT," +
                                                                    CompanyTable.ADDRESS + " TEXT," +
                                                                    CompanyTable.PHONE + " TEXT," +
                                                                    CompanyTable.EMAIL + " TEXT," +
                                                                    CompanyTable.SITE + " TEXT," +
                                                                    CompanyTable.PHOTO + " TEXT," +
                                                                    CompanyTable.SEARCH_ASCII + " TEXT," +
                                                                    CompanyTable.PRODUCT_COUNT + " INTEGER," +
                                                                    CompanyTable.PLACE_NAME + " TEXT," +
                                                                    CompanyTable.PREMIUM + " INTEGER DEFAULT 0," +
                                                                    CompanyTable.NOTE_FLAG + " INTEGER DEFAULT 0," +
                                                                    "PRIMARY KEY (" + CompanyTable._ID + "," + CompanyTable.EVENT_SLUG + ") )");

        // SELECT * reads all old columns, and each value is then looked up by name with
        // getColumnIndex. Column order in the old table therefore does not matter.
        Cursor cursor = db.rawQuery("SELECT * FROM " + CompanyTable.TABLE_NAME + "Old", null);
        while (cursor.moveToNext()) {
            ContentValues values = new ContentValues();
            // Every copied row gets the same slug. Since _ID was the old key, the (_ID, slug)
            // pairs stay distinct.
            values.put(CompanyTable.EVENT_SLUG, mEventSlug);
            values.put(CompanyTable._ID, cursor.getLong(cursor.getColumnIndex(CompanyTable._ID)));
            values.put(CompanyTable.TYPE, cursor.getString(cursor.getColumnIndex(CompanyTable.TYPE)));
            values.put(CompanyTable.EXT_ID, cursor.getString(cursor.getColumnIndex(CompanyTable.EXT_ID)));
            values.put(CompanyTable.NAME, cursor.getString(cursor.getColumnIndex(CompanyTable.NAME)));
            values.put(CompanyTable.INFO, cursor.getString(cursor.getColumnIndex(CompanyTable.INFO)));
            values.put(CompanyTable.ADDRESS, cursor.getString(cursor.getColumnIndex(CompanyTable.ADDRESS)));
            values.put(CompanyTable.PHONE, cursor.getString(cursor.getColumnIndex(CompanyTable.PHONE)));
            values.put(CompanyTable.EMAIL, cursor.getString(cursor.getColumnIndex(CompanyTable.EMAIL)));
            values.put(CompanyTable.SITE, cursor.getString(cursor.getColumnIndex(CompanyTable.SITE)));
            values.put(CompanyTable.PHOTO, cursor.getString(cursor.getColumnIndex(CompanyTable.PHOTO)));
            values.put(CompanyTable.PRODUCT_COUNT, cursor.getLong(cursor.getColumnIndex(CompanyTable.PRODUCT_COUNT)));
            values.put(CompanyTable.PLACE_NAME, cursor.getString(cursor.getColumnIndex(CompanyTable.PLACE_NAME)));
            values.put(CompanyTable.PREMIUM, cursor.getLong(cursor.getColumnIndex(CompanyTable.PREMIUM)));
            values.put(CompanyTable.NOTE_FLAG, cursor.getLong(cursor.getColumnIndex(CompanyTable.NOTE_FLAG)));

            // getColumnIndex returns -1 when the old table has no search_ascii column. In that
            // case the value is skipped and the new column stays NULL, so older layouts without
            // this column still migrate.
            int index = cursor.getColumnIndex(CompanyTable.SEARCH_ASCII);
            if (index != -1) {
                values.put(CompanyTable.SEARCH_ASCII, cursor.getString(index));
            }
            // SQLiteDatabase.insert reports a constraint failure by returning -1 rather than
            // throwing. A failed row is skipped, and the loop moves on to the next row.
            db.insert(CompanyTable.TABLE_NAME, null, values);
        }
        cursor.close();

        db.execSQL("DROP TABLE " + CompanyTable.TABLE_NAME + "Old");
    }

    /**
     * Rebuilds category with key (_ID, slug), copying ext_id, name, parent and info for each old
     * row.
     */
    private static void categoryTable(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + CategoryTable.TABLE_NAME + " RENAME TO " + CategoryTable.TABLE_NAME + "Old");

        db.execSQL("CREATE TABLE " + CategoryTable.TABLE_NAME + " (" +
                                                                    CategoryTable._ID + " INTEGER," +
                                                                    CategoryTable.EVENT_SLUG + " TEXT," +
                                                                    CategoryTable.EXT_ID + " TEXT," +
                                                                    CategoryTable.NAME + " TEXT," +
                                                                    CategoryTable.PARENT + " INTEGER," +
                                                                    CategoryTable.INFO + " TEXT," +
                                                                    "PRIMARY KEY (" + CategoryTable._ID + "," + CategoryTable.EVENT_SLUG + ") )");

        Cursor cursor = db.rawQuery("SELECT * FROM " + CategoryTable.TABLE_NAME + "Old", null);
        while (cursor.moveToNext()) {
            ContentValues values = new ContentValues();
            values.put(CategoryTable.EVENT_SLUG, mEventSlug);
            values.put(CategoryTable._ID, cursor.getLong(cursor.getColumnIndex(CategoryTable._ID)));
            values.put(CategoryTable.EXT_ID, cursor.getString(cursor.getColumnIndex(CategoryTable.EXT_ID)));
            values.put(CategoryTable.NAME, cursor.getString(cursor.getColumnIndex(CategoryTable.NAME)));
            // parent is read with getLong and stored in an INTEGER column. This keeps the
            // reference to another category's _ID within the same event.
            values.put(CategoryTable.PARENT, cursor.getLong(cursor.getColumnIndex(CategoryTable.PARENT)));
            values.put(CategoryTable.INFO, cursor.getString(cursor.getColumnIndex(CategoryTable.INFO)));
            db.insert(CategoryTable.TABLE_NAME, null, values);
        }
        cursor.close();

        db.execSQL("DROP TABLE " + CategoryTable.TABLE_NAME + "Old");
    }

    /**
     * Does not rebuild categoryRelation. It adds a TEXT slug column and fills it on every existing
     * row, so the table's existing key and columns stay as they were.
     */
    private static void categoryRelationTable(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + CategoryRelationTable.TABLE_NAME + " ADD COLUMN " +
                    CategoryRelationTable.EVENT_SLUG + " TEXT");
        // Has no WHERE clause, so every row, including ones with any existing value, gets the
        // current slug spliced in as a quoted literal.
        db.execSQL("UPDATE " + CategoryRelationTable.TABLE_NAME + " SET " + CategoryRelationTable.EVENT_SLUG + "='" + mEventSlug + "'");
    }

    /**
     * Rebuilds ongoing with key (_ID, slug). It also changes startdate and enddate from formatted
     * text into INTEGER seconds since the epoch, and search_ascii is copied only when the old
     * table has it.
     */
    private static void onGoingTable(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + OnGoingTable.TABLE_NAME + " RENAME TO " + OnGoingTable.TABLE_NAME + "Old");
        db.execSQL("CREATE TABLE " + OnGoingTable.TABLE_NAME + " (" +
                                                                    OnGoingTable._ID + " INTEGER," +
                                                                    OnGoingTable.EVENT_SLUG + " TEXT," +
                                                                    OnGoingTable.EXT_ID + " TEXT," +
                                                                    OnGoingTable.TYPE + " TEXT," +
                                                                    OnGoingTable.NAME + " TEXT," +
                                                                    OnGoingTable.INFO + " TEXT," +
                                                                    OnGoingTable.START_DATE + " INTEGER DEFAULT 0," +
                                                                    OnGoingTable.END_DATE + " INTEGER DEFAULT 0," +
                                                                    OnGoingTable.SEARCH_ASCII + " TEXT," +
                                                                    OnGoingTable.PLACE_NAME + " TEXT," +
                                                                    OnGoingTable.SLIDO + " TEXT," +
                                                                    OnGoingTable.ALARM + " INTEGER DEFAULT 0," +
                                                                    OnGoingTable.COMPANY + " INTEGER, " +
                                                                    OnGoingTable.PLACE + " INTEGER," +
                                                                    "PRIMARY KEY (" + OnGoingTable._ID + "," + OnGoingTable.EVENT_SLUG + ") )");

        // The pattern is read with the device's default locale and default time zone. The stored
        // seconds therefore depend on the zone in effect when the migration runs.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

        Cursor cursor = db.rawQuery("SELECT * FROM " + OnGoingTable.TABLE_NAME + "Old", null);
        while (cursor.moveToNext()) {
            ContentValues values = new ContentValues();
            values.put(OnGoingTable.EVENT_SLUG, mEventSlug);
            values.put(OnGoingTable._ID, cursor.getLong(cursor.getColumnIndex(OnGoingTable._ID)));
            values.put(OnGoingTable.EXT_ID, cursor.getString(cursor.getColumnIndex(OnGoingTable.EXT_ID)));
            values.put(OnGoingTable.TYPE, cursor.getString(cursor.getColumnIndex(OnGoingTable.TYPE)));
            values.put(OnGoingTable.NAME, cursor.getString(cursor.getColumnIndex(OnGoingTable.NAME)));
            values.put(OnGoingTable.INFO, cursor.getString(cursor.getColumnIndex(OnGoingTable.INFO)));
            values.put(OnGoingTable.PLACE_NAME, cursor.getString(cursor.getColumnIndex(OnGoingTable.PLACE_NAME)));
            values.put(OnGoingTable.SLIDO, cursor.getString(cursor.getColumnIndex(OnGoingTable.SLIDO)));
            values.put(OnGoingTable.ALARM, cursor.getLong(cursor.getColumnIndex(OnGoingTable.ALARM)));
            values.put(OnGoingTable.COMPANY, cursor.getLong(cursor.getColumnIndex(OnGoingTable.COMPANY)));
            values.put(OnGoingTable.PLACE, cursor.getLong(cursor.getColumnIndex(OnGoingTable.PLACE)));

            // Same optional-column rule as in companyTable: if the old table lacks search_ascii,
            // the index is -1 and the new column stays NULL.
            int index = cursor.getColumnIndex(OnGoingTable.SEARCH_ASCII);
            if (index != -1) {
                values.put(OnGoingTable.SEARCH_ASCII, cursor.getString(index));
            }
            // The insert sits inside the try block. If either date fails to parse, that row is not
            // copied at all and is lost when the old table is dropped below. A null date is not
            // parsed and is stored as 0.
            try {
                String start = cursor.getString(cursor.getColumnIndex(OnGoingTable.START_DATE));
                String end = cursor.getString(cursor.getColumnIndex(OnGoingTable.END_DATE));
                // Date.getTime gives milliseconds, and integer division by 1000 gives seconds.
                // Because the pattern stops at minutes, a parsed value is a whole number of
                // minutes. For example, 1,500,000,060,000 ms becomes 1,500,000,060.
                values.put(OnGoingTable.START_DATE, start == null ? 0L : format.parse(start).getTime() / 1000);
                values.put(OnGoingTable.END_DATE, end == null ? 0L : format.parse(end).getTime() / 1000);
                db.insert(OnGoingTable.TABLE_NAME, null, values);
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
        }
        cursor.close();

        db.execSQL("DROP TABLE " + OnGoingTable.TABLE_NAME + "Old");
    }

    /**
     * Rebuilds person with key (_ID, slug) and copies each old column. search_ascii is copied only
     * when present in the old table, and photo is copied as text.
     */
    private static void personTable(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + PersonTable.TABLE_NAME + " RENAME TO " + PersonTable.TABLE_NAME + "Old");
        db.execSQL("CREATE TABLE " + PersonTable.TABLE_NAME + " (" +
                                                                    PersonTable._ID + " INTEGER," +
                                                                    PersonTable.EVENT_SLUG + " TEXT," +
                                                                    PersonTable.EXT_ID + " TEXT," +
                                                                    PersonTable.TYPE + " TEXT," +
                                                                    PersonTable.NAME + " TEXT," +
                                                                    PersonTable.INFO + " TEXT," +
                                                                    PersonTable.JOB_TITLE + " TEXT, " +
                                                                    PersonTable.HEADLINE + " TEXT, " +
                                                                    PersonTable.PHONE + " TEXT, " +
                                                                    PersonTable.PREMIUM + " INTEGER DEFAULT 0, " +
                                                                    PersonTable.MAIL + " TEXT, " +
                                                                    PersonTable.COMPANY + " INTEGER, " +
                                                                    PersonTable.COMPANY_NAME + " TEXT, " +
                                                                    PersonTable.ATTENDING_START_TIME + " TEXT," +
                                                                    PersonTable.ATTENDING_END_TIME + " TEXT," +
                                                                    PersonTable.IS_AVAILABLE_FOR_MEETING + " TEXT," +
                                                                    PersonTable.SEARCH_ASCII + " TEXT," +
                                                                    PersonTable.PHOTO + " TEXT," +
                                                                    "PRIMARY KEY (" + PersonTable._ID + "," + PersonTable.EVENT_SLUG + ") )");

        Cursor cursor = db.rawQuery("SELECT * FROM " + PersonTable.TABLE_NAME + "Old", null);
        while (cursor.moveToNext()) {
            ContentValues values = new ContentValues();
            values.put(PersonTable.EVENT_SLUG, mEventSlug);
            values.put(PersonTable._ID, cursor.getLong(cursor.getColumnIndex(PersonTable._ID)));
            values.put(PersonTable.EXT_ID, cursor.getString(cursor.getColumnIndex(PersonTable.EXT_ID)));
            values.put(PersonTable.TYPE, cursor.getString(cursor.getColumnIndex(PersonTable.TYPE)));
            values.put(PersonTable.NAME, cursor.getString(cursor.getColumnIndex(PersonTable.NAME)));
            values.put(PersonTable.INFO, cursor.getString(cursor.getColumnIndex(PersonTable.INFO)));
            values.put(PersonTable.JOB_TITLE, cursor.getString(cursor.getColumnIndex(PersonTable.JOB_TITLE)));
            values.put(PersonTable.HEADLINE, cursor.getString(cursor.getColumnIndex(PersonTable.HEADLINE)));
            values.put(PersonTable.PHONE, cursor.getString(cursor.getColumnIndex(PersonTable.PHONE)));
            values.put(PersonTable.PREMIUM, cursor.getLong(cursor.getColumnIndex(PersonTable.PREMIUM)));
            values.put(PersonTable.MAIL, cursor.getString(cursor.getColumnIndex(PersonTable.MAIL)));
            // company holds an integer reference and is read with getLong. company_name is a
            // separate text copy of the name.
            values.put(PersonTable.COMPANY, cursor.getLong(cursor.getColumnIndex(PersonTable.COMPANY)));
            values.put(PersonTable.COMPANY_NAME, cursor.getString(cursor.getColumnIndex(PersonTable.COMPANY_NAME)));
            // The attending times and the meeting flag stay TEXT as they are. Unlike ongoing
            // dates, no parsing is done, so their format is not checked here.
            values.put(PersonTable.ATTENDING_START_TIME, cursor.getString(cursor.getColumnIndex(PersonTable.ATTENDING_START_TIME)));
            values.put(PersonTable.ATTENDING_END_TIME, cursor.getString(cursor.getColumnIndex(PersonTable.ATTENDING_END_TIME)));
            values.put(PersonTable.IS_AVAILABLE_FOR_MEETING, cursor.getString(cursor.getColumnIndex(PersonTable.IS_AVAILABLE_FOR_MEETING)));
            values.put(PersonTable.PHOTO, cursor.getString(cursor.getColumnIndex(PersonTable.PHOTO)));

            int index = cursor.getColumnIndex(PersonTable.SEARCH_ASCII);
            if (index != -1) {
                values.put(PersonTable.SEARCH_ASCII, cursor.getString(index));
            }
            db.insert(PersonTable.TABLE_NAME, null, values);
        }
        cursor.close();

        db.execSQL("DROP TABLE " + PersonTable.TABLE_NAME + "Old");
    }

    /**
     * Rebuilds rel_ongoing_person so the slug joins the primary key (ongoing_id, person_id, slug).
     * The ongoing_type text is copied alongside the two ids.
     */
    private static void relationOnGoingPersonTable(SQLiteDatabase db) {
        // Relation tables use the suffix "_old" where entity tables use "Old". The DROP at the end
        // of each method must use the same suffix as its own RENAME.
        db.execSQL("ALTER TABLE " + RelationOnGoingPersonTable.TABLE_NAME + " RENAME TO " + RelationOnGoingPersonTable.TABLE_NAME + "_old");
        // Both id columns are NOT NULL, so an old pair with a missing id fails its insert. The
        // slug column carries no NOT NULL constraint.
        db.execSQL("CREATE TABLE " + RelationOnGoingPersonTable.TABLE_NAME + " (" +
                                                                                RelationOnGoingPersonTable.ONGOING_ID + " INTEGER NOT NULL," +
                                                                                RelationOnGoingPersonTable.PERSON_ID + " INTEGER NOT NULL," +
                                                                                RelationOnGoingPersonTable.ONGOING_TYPE + " TEXT," +
                                                                                RelationOnGoingPersonTable.EVENT_SLUG + " TEXT," +
                                                                                "PRIMARY KEY (" + RelationOnGoingPersonTable.ONGOING_ID + ", " +
                                                                                RelationOnGoingPersonTable.PERSON_ID + "," +
                                                                                RelationOnGoingPersonTable.EVENT_SLUG + ") )");

        Cursor cursor = db.rawQuery("SELECT * FROM " + RelationOnGoingPersonTable.TABLE_NAME + "_old", null);
        while (cursor.moveToNext()) {
            ContentValues values = new ContentValues();
            values.put(RelationOnGoingPersonTable.EVENT_SLUG, mEventSlug);
            values.put(RelationOnGoingPersonTable.ONGOING_ID,
                    cursor.getLong(cursor.getColumnIndex(RelationOnGoingPersonTable.ONGOING_ID)));
            values.put(RelationOnGoingPersonTable.PERSON_ID,
                    cursor.getLong(cursor.getColumnIndex(RelationOnGoingPersonTable.PERSON_ID)));
            values.put(RelationOnGoingPersonTable.ONGOING_TYPE,
                    cursor.getString(cursor.getColumnIndex(RelationOnGoingPersonTable.ONGOING_TYPE)));

            db.insert(RelationOnGoingPersonTable.TABLE_NAME, null, values);
        }
        cursor.close();

        db.execSQL("DROP TABLE " + RelationOnGoingPersonTable.TABLE_NAME + "_old");
    }

    /**
     * Rebuilds place with key (_ID, slug). It copies the integer geometry columns x, y, width,
     * height and floor unchanged.
     */
    private static void placeTable(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + PlaceTable.TABLE_NAME + " RENAME TO " + PlaceTable.TABLE_NAME + "Old");
        db.execSQL("CREATE TABLE " + PlaceTable.TABLE_NAME + " (" +
                                                                PlaceTable._ID + " INTEGER," +
                                                                PlaceTable.EVENT_SLUG + " TEXT," +
                                                                PlaceTable.EXT_ID + " TEXT," +
                                                                PlaceTable.TYPE + " TEXT," +
                                                                PlaceTable.NAME + " TEXT," +
                                                                PlaceTable.INFO + " TEXT," +
                                                                PlaceTable.X + " INTEGER," +
                                                                PlaceTable.Y + " INTEGER," +
                                                                PlaceTable.WIDTH + " INTEGER," +
                                                                PlaceTable.HEIGHT + " INTEGER," +
                                                                PlaceTable.FLOOR + " INTEGER," +
                                                                "PRIMARY KEY (" + PlaceTable._ID + "," + PlaceTable.EVENT_SLUG + ") )");

        Cursor cursor = db.rawQuery("SELECT * FROM " + PlaceTable.TABLE_NAME + "Old", null);
        while (cursor.moveToNext()) {
            ContentValues values = new ContentValues();
            values.put(PlaceTable.EVENT_SLUG, mEventSlug);
            values.put(PlaceTable._ID, cursor.getLong(cursor.getColumnIndex(PlaceTable._ID)));
            values.put(PlaceTable.EXT_ID, cursor.getString(cursor.getColumnIndex(PlaceTable.EXT_ID)));
            values.put(PlaceTable.TYPE, cursor.getString(cursor.getColumnIndex(PlaceTable.TYPE)));
            values.put(PlaceTable.NAME, cursor.getString(cursor.getColumnIndex(PlaceTable.NAME)));
            values.put(PlaceTable.INFO, cursor.getString(cursor.getColumnIndex(PlaceTable.INFO)));
            // Position, size and floor are read as longs and stored as INTEGER values. No unit
            // conversion or scaling happens here.
            values.put(PlaceTable.X, cursor.getLong(cursor.getColumnIndex(PlaceTable.X)));
            values.put(PlaceTable.Y, cursor.getLong(cursor.getColumnIndex(PlaceTable.Y)));
            values.put(PlaceTable.WIDTH, cursor.getLong(cursor.getColumnIndex(PlaceTable.WIDTH)));
            values.put(PlaceTable.HEIGHT, cursor.getLong(cursor.getColumnIndex(PlaceTable.HEIGHT)));
            values.put(PlaceTable.FLOOR, cursor.getLong(cursor.getColumnIndex(PlaceTable.FLOOR)));
            db.insert(PlaceTable.TABLE_NAME, null, values);
        }
        cursor.close();

        db.execSQL("DROP TABLE " + PlaceTable.TABLE_NAME + "Old");
    }

    /**
     * Rebuilds rel_company_place, adding the slug to its key (company_id, place_id, slug). Each
     * old pair becomes one row for the current event.
     */
    private static void relationCompanyPlaceTable(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + RelationCompanyPlaceTable.TABLE_NAME + " RENAME TO " + RelationCompanyPlaceTable.TABLE_NAME + "_old");
        db.execSQL("CREATE TABLE " + RelationCompanyPlaceTable.TABLE_NAME + " (" +
                                                                                RelationCompanyPlaceTable.COMPANY_ID + " INTEGER NOT NULL," +
                                                                                RelationCompanyPlaceTable.PLACE_ID + " INTEGER NOT NULL," +
                                                                                RelationCompanyPlaceTable.EVENT_SLUG + " TEXT," +
                                                                                "PRIMARY KEY (" + RelationCompanyPlaceTable.COMPANY_ID + ", "
                                                                                + RelationCompanyPlaceTable.PLACE_ID + "," +
                                                                                RelationCompanyPlaceTable.EVENT_SLUG + ") ) ");

        Cursor cursor = db.rawQuery("SELECT * FROM " + RelationCompanyPlaceTable.TABLE_NAME + "_old", null);
        while (cursor.moveToNext()) {
            ContentValues values = new ContentValues();
            values.put(RelationCompanyPlaceTable.EVENT_SLUG, mEventSlug);
            values.put(RelationCompanyPlaceTable.COMPANY_ID,
                    cursor.getLong(cursor.getColumnIndex(RelationCompanyPlaceTable.COMPANY_ID)));
            values.put(RelationCompanyPlaceTable.PLACE_ID, cursor.getLong(cursor.getColumnIndex(RelationCompanyPlaceTable.PLACE_ID)));
            db.insert(RelationCompanyPlaceTable.TABLE_NAME, null, values);
        }
        cursor.close();

        db.execSQL("DROP TABLE " + RelationCompanyPlaceTable.TABLE_NAME + "_old");
    }

    /**
     * Rebuilds rel_person_place with key (PERSON_ID column, place_id, slug). The column names come
     * from RelationPersonPlaceTable as they stand.
     */
    private static void relationPersonPlaceTable(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + RelationPersonPlaceTable.TABLE_NAME + " RENAME TO " + RelationPersonPlaceTable.TABLE_NAME + "_old");
        db.execSQL("CREATE TABLE " + RelationPersonPlaceTable.TABLE_NAME + " (" +
                                                                                RelationPersonPlaceTable.PERSON_ID + " INTEGER NOT NULL," +
                                                                                RelationPersonPlaceTable.PLACE_ID + " INTEGER NOT NULL," +
                                                                                RelationPersonPlaceTable.EVENT_SLUG + " TEXT," +
                                                                                "PRIMARY KEY (" + RelationPersonPlaceTable.PERSON_ID + ", "
                                                                                + RelationPersonPlaceTable.PLACE_ID + "," +
                                                                                RelationPersonPlaceTable.EVENT_SLUG + ") ) ");

        Cursor cursor = db.rawQuery("SELECT * FROM " + RelationPersonPlaceTable.TABLE_NAME + "_old", null);
        while (cursor.moveToNext()) {
            ContentValues values = new ContentValues();
            values.put(RelationPersonPlaceTable.EVENT_SLUG, mEventSlug);
            values.put(RelationPersonPlaceTable.PERSON_ID,
                    cursor.getLong(cursor.getColumnIndex(RelationPersonPlaceTable.PERSON_ID)));
            values.put(RelationPersonPlaceTable.PLACE_ID, cursor.getLong(cursor.getColumnIndex(RelationPersonPlaceTable.PLACE_ID)));
            db.insert(RelationPersonPlaceTable.TABLE_NAME, null, values);
        }
        cursor.close();

        db.execSQL("DROP TABLE " + RelationPersonPlaceTable.TABLE_NAME + "_old");
    }

    /**
     * Rebuilds rel_entry_place with key (ENTRY_ID column, place_id, slug), copying each old pair
     * and stamping the slug.
     */
    private static void relationEntryPlaceTable(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + RelationEntryPlaceTable.TABLE_NAME + " RENAME TO " + RelationEntryPlaceTable.TABLE_NAME + "_old");
        db.execSQL("CREATE TABLE " + RelationEntryPlaceTable.TABLE_NAME + " (" +
                                                                                RelationEntryPlaceTable.ENTRY_ID + " INTEGER NOT NULL," +
                                                                                RelationEntryPlaceTable.PLACE_ID + " INTEGER NOT NULL," +
                                                                                RelationEntryPlaceTable.EVENT_SLUG + " TEXT," +
                                                                                "PRIMARY KEY (" + RelationEntryPlaceTable.ENTRY_ID + ", "
                                                                                + RelationEntryPlaceTable.PLACE_ID + "," +
                                                                                RelationEntryPlaceTable.EVENT_SLUG + ") ) ");

        Cursor cursor = db.rawQuery("SELECT * FROM " + RelationEntryPlaceTable.TABLE_NAME + "_old", null);
        while (cursor.moveToNext()) {
            ContentValues values = new ContentValues();
            values.put(RelationEntryPlaceTable.EVENT_SLUG, mEventSlug);
            values.put(RelationEntryPlaceTable.ENTRY_ID,
                    cursor.getLong(cursor.getColumnIndex(RelationEntryPlaceTable.ENTRY_ID)));
            values.put(RelationEntryPlaceTable.PLACE_ID, cursor.getLong(cursor.getColumnIndex(RelationEntryPlaceTable.PLACE_ID)));
            db.insert(RelationEntryPlaceTable.TABLE_NAME, null, values);
        }
        cursor.close();

        db.execSQL("DROP TABLE " + RelationEntryPlaceTable.TABLE_NAME + "_old");
    }

    /**
     * Rebuilds advertisement with key (_ID, slug), copying mode, link, photo and type unchanged.
     */
    private static void advertisementTable(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + AdvertisementTable.TABLE_NAME + " RENAME TO " + AdvertisementTable.TABLE_NAME + "Old");
        db.execSQL("CREATE TABLE " + AdvertisementTable.TABLE_NAME + " (" +
                                                                            AdvertisementTable._ID + " INTEGER," +
                                                                            AdvertisementTable.EVENT_SLUG + " TEXT," +
                                                                            AdvertisementTable.MODE + " TEXT," +
                                                                            AdvertisementTable.LINK + " TEXT," +
                                                                            AdvertisementTable.PHOTO + " TEXT," +
                                                                            AdvertisementTable.TYPE + " TEXT," +
                                                                            "PRIMARY KEY (" + AdvertisementTable._ID + "," + AdvertisementTable.EVENT_SLUG + ") )");

        Cursor cursor = db.rawQuery("SELECT * FROM " + AdvertisementTable.TABLE_NAME + "Old", null);
        while (cursor.moveToNext()) {
            ContentValues values = new ContentValues();
            values.put(AdvertisementTable.EVENT_SLUG, mEventSlug);
            values.put(AdvertisementTable._ID, cursor.getLong(cursor.getColumnIndex(AdvertisementTable._ID)));
            values.put(AdvertisementTable.MODE, cursor.getString(cursor.getColumnIndex(AdvertisementTable.MODE)));
            values.put(AdvertisementTable.LINK, cursor.getString(cursor.getColumnIndex(AdvertisementTable.LINK)));
            values.put(AdvertisementTable.PHOTO, cursor.getString(cursor.getColumnIndex(AdvertisementTable.PHOTO)));
            values.put(AdvertisementTable.TYPE, cursor.getString(cursor.getColumnIndex(AdvertisementTable.TYPE)));
            db.insert(AdvertisementTable.TABLE_NAME, null, values);
        }
        cursor.close();

        db.execSQL("DROP TABLE " + AdvertisementTable.TABLE_NAME + "Old");
    }

    /**
     * Rebuilds product with key (_ID, slug) and copies every listed column. Unlike company and
     * ongoing, search_ascii is read without a -1 check, so the old table must have that column.
     */
    private static void productTable(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + ProductTable.TABLE_NAME + " RENAME TO " + ProductTable.TABLE_NAME + "Old");
        db.execSQL("CREATE TABLE " + ProductTable.TABLE_NAME + " (" +
                                                                    ProductTable._ID + " INTEGER," +
                                                                    ProductTable.EVENT_SLUG + " TEXT," +
                                                                    ProductTable.EXT_ID + " TEXT," +
                                                                    ProductTable.TYPE + " TEXT," +
                                                                    ProductTable.NAME + " TEXT," +
                                                                    ProductTable.INFO + " TEXT," +
                                                                    ProductTable.COD + " TEXT," +
                                                                    ProductTable.BRAND + " TEXT," +
                                                                    ProductTable.SORT + " TEXT," +
                                                                    ProductTable.PLACE_NAME + " TEXT," +
                                                                    ProductTable.PREMIUM + " INTEGER DEFAULT 0," +
                                                                    ProductTable.SEARCH_ASCII + " TEXT," +
                                                                    ProductTable.ONGOING + " INTEGER DEFAULT 0," +
                                                                    ProductTable.PLACE + " INTEGER DEFAULT 0," +
                                                                    ProductTable.COMPANY + " INTEGER DEFAULT 0," +
                                                                    ProductTable.PERSON + " INTEGER DEFAULT 0," +
                                                                    "PRIMARY KEY (" + ProductTable._ID + "," + ProductTable.EVENT_SLUG + ") )");

        Cursor cursor = db.rawQuery("SELECT * FROM " + ProductTable.TABLE_NAME + "Old", null);
        while (cursor.moveToNext()) {
            ContentValues values = new ContentValues();
            values.put(ProductTable.EVENT_SLUG, mEventSlug);
            values.put(ProductTable._ID, cursor.getLong(cursor.getColumnIndex(ProductTable._ID)));
            values.put(ProductTable.EXT_ID, cursor.getString(cursor.getColumnIndex(ProductTable.EXT_ID)));
            values.put(ProductTable.TYPE, cursor.getString(cursor.getColumnIndex(ProductTable.TYPE)));
            values.put(ProductTable.NAME, cursor.getString(cursor.getColumnIndex(ProductTable.NAME)));
            values.put(ProductTable.INFO, cursor.getString(cursor.getColumnIndex(ProductTable.INFO)));
            values.put(ProductTable.COD, cursor.getString(cursor.getColumnIndex(ProductTable.COD)));
            values.put(ProductTable.BRAND, cursor.getString(cursor.getColumnIndex(ProductTable.BRAND)));
            values.put(ProductTable.SORT, cursor.getString(cursor.getColumnIndex(ProductTable.SORT)));
            values.put(ProductTable.PLACE_NAME, cursor.getString(cursor.getColumnIndex(ProductTable.PLACE_NAME)));
            values.put(ProductTable.PREMIUM, cursor.getLong(cursor.getColumnIndex(ProductTable.PREMIUM)));
            // getColumnIndex returns -1 if search_ascii is absent, and getString(-1) then throws.
            // This method therefore requires an old layout that includes the column.
            values.put(ProductTable.SEARCH_ASCII, cursor.getString(cursor.getColumnIndex(ProductTable.SEARCH_ASCII)));

            // The four link columns default to 0 in the schema, but each is given an explicit
            // value from the old row here.
            values.put(ProductTable.ONGOING, cursor.getLong(cursor.getColumnIndex(ProductTable.ONGOING)));
            values.put(ProductTable.PLACE, cursor.getLong(cursor.getColumnIndex(ProductTable.PLACE)));
            values.put(ProductTable.COMPANY, cursor.getLong(cursor.getColumnIndex(ProductTable.COMPANY)));
            values.put(ProductTable.PERSON, cursor.getLong(cursor.getColumnIndex(ProductTable.PERSON)));

            db.insert(ProductTable.TABLE_NAME, null, values);
        }
        cursor.close();
        // Runs after the copy and has no WHERE clause. Every product row therefore ends with type
        // 'showcase', whatever type the old row held.
        db.execSQL("UPDATE " + ProductTable.TABLE_NAME + " SET " + ProductTable.TYPE + "='showcase'");
        db.execSQL("DROP TABLE " + ProductTable.TABLE_NAME + "Old");
    }

    /**
     * Adds a TEXT slug column to attachment and fills every existing row. The table's existing key
     * is left unchanged.
     */
    private static void attachmentTable(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + AttachmentTable.TABLE_NAME + " ADD COLUMN " + AttachmentTable.EVENT_SLUG + " TEXT");
        db.execSQL("UPDATE " + AttachmentTable.TABLE_NAME + " SET " + AttachmentTable.EVENT_SLUG + "='" + mEventSlug + "'");
    }

    /**
     * Removes the notification table and does not recreate it. IF EXISTS lets this step succeed
     * when the table is already gone.
     */
    private static void notificationTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + NotificationTable.TABLE_NAME);
    }

    /**
     * Adds a TEXT slug column to note and sets it on all rows. The note rows keep their existing
     * ids and key.
     */
    private static void noteTable(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + NoteTable.TABLE_NAME + " ADD COLUMN " + NoteTable.EVENT_SLUG + " TEXT");
        db.execSQL("UPDATE " + NoteTable.TABLE_NAME + " SET " + NoteTable.EVENT_SLUG + "='" + mEventSlug + "'");
    }

    /**
     * Adds a TEXT slug column to note_relation and sets it on all rows, the same way as noteTable.
     */
    private static void noteRelationTable(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + NoteRelationTable.TABLE_NAME + " ADD COLUMN " + NoteRelationTable.EVENT_SLUG + " TEXT");
        db.execSQL("UPDATE " + NoteRelationTable.TABLE_NAME + " SET " + NoteRelationTable.EVENT_SLUG + "='" + mEventSlug + "'");
    }

    /**
     * Rebuilds entry with key (_ID, slug). from_person is copied only when the old table has it.
     * premium and pin_date get no value here and have no DEFAULT, so they are NULL in every copied
     * row.
     */
    private static void entryTable(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + EntryTable.TABLE_NAME + " RENAME TO " + EntryTable.TABLE_NAME + "Old");
        db.execSQL("CREATE TABLE " + EntryTable.TABLE_NAME + " (" +
                                                                EntryTable._ID + " INTEGER," +
                                                                EntryTable.EVENT_SLUG + " TEXT," +
                                                                EntryTable.NAME + " TEXT," +
                                                                EntryTable.INFO + " TEXT," +
                                                                EntryTable.TYPE + " TEXT," +
                                                                EntryTable.MODE + " TEXT," +
                                                                EntryTable.LINK + " TEXT," +
                                                                EntryTable.LANGUAGE + " TEXT," +
                                                                EntryTable.IMAGE + " TEXT," +
                                                                EntryTable.FROM_PERSON + " INTEGER," +
                                                                EntryTable.PREMIUM + " INTEGER," +
                                                                EntryTable.PUB_DATE + " INTEGER," +
                                                                EntryTable.PIN_DATE + " INTEGER," +
                                                                "PRIMARY KEY (" + EntryTable._ID + "," + EntryTable.EVENT_SLUG + ") )");

        Cursor cursor = db.rawQuery("SELECT * FROM " + EntryTable.TABLE_NAME + "Old", null);
        while (cursor.moveToNext()) {
            ContentValues values = new ContentValues();
            values.put(EntryTable.EVENT_SLUG, mEventSlug);
            values.put(EntryTable._ID, cursor.getLong(cursor.getColumnIndex(EntryTable._ID)));
            values.put(EntryTable.NAME, cursor.getString(cursor.getColumnIndex(EntryTable.NAME)));
            values.put(EntryTable.INFO, cursor.getString(cursor.getColumnIndex(EntryTable.INFO)));
            values.put(EntryTable.TYPE, cursor.getString(cursor.getColumnIndex(EntryTable.TYPE)));
            values.put(EntryTable.MODE, cursor.getString(cursor.getColumnIndex(EntryTable.MODE)));
            values.put(EntryTable.LINK, cursor.getString(cursor.getColumnIndex(EntryTable.LINK)));
            values.put(EntryTable.LANGUAGE, cursor.getString(cursor.getColumnIndex(EntryTable.LANGUAGE)));
            values.put(EntryTable.IMAGE, cursor.getString(cursor.getColumnIndex(EntryTable.IMAGE)));
            // pub_date is read as a long and kept as INTEGER, with no text parsing as in ongoing.
            values.put(EntryTable.PUB_DATE, cursor.getLong(cursor.getColumnIndex(EntryTable.PUB_DATE)));

            // An index of -1 means the old entry table has no from_person column. The new column
            // is then left NULL instead of failing the row.
            int index = cursor.getColumnIndex(EntryTable.FROM_PERSON);
            if (index != -1) {
                values.put(EntryTable.FROM_PERSON, cursor.getLong(index));
            }
            db.insert(EntryTable.TABLE_NAME, null, values);
        }
        cursor.close();
        db.execSQL("DROP TABLE " + EntryTable.TABLE_NAME + "Old");
    }

    /**
     * Rebuilds webview with key (_ID, slug). It copies type, name, info, icon, sort, search_ascii
     * and mode, reading search_ascii without a -1 check.
     */
    private static void webViewTable(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + WebViewTable.TABLE_NAME + " RENAME TO " + WebViewTable.TABLE_NAME + "Old");
        db.execSQL("CREATE TABLE " + WebViewTable.TABLE_NAME + " (" +
                                                                    WebViewTable._ID + " INTEGER," +
                                                                    WebViewTable.EVENT_SLUG + " TEXT," +
                                                                    WebViewTable.TYPE + " TEXT," +
                                                                    WebViewTable.NAME + " TEXT," +
                                                                    WebViewTable.INFO + " TEXT," +
                                                                    WebViewTable.ICON + " TEXT," +
                                                                    WebViewTable.SORT + " INTEGER," +
                                                                    WebViewTable.SEARCH_ASCII + " TEXT," +
                                                                    WebViewTable.MODE + " TEXT," +
                                                                    "PRIMARY KEY (" + WebViewTable._ID + "," + WebViewTable.EVENT_SLUG + ") )");

        Cursor cursor = db.rawQuery("SELECT * FROM " + WebViewTable.TABLE_NAME + "Old", null);
        while (cursor.moveToNext()) {
            ContentValues values = new ContentValues();
            values.put(WebViewTable.EVENT_SLUG, mEventSlug);
            values.put(WebViewTable._ID, cursor.getLong(cursor.getColumnIndex(WebViewTable._ID)));
            values.put(WebViewTable.TYPE, cursor.getString(cursor.getColumnIndex(WebViewTable.TYPE)));
            values.put(WebViewTable.NAME, cursor.getString(cursor.getColumnIndex(WebViewTable.NAME)));
            values.put(WebViewTable.INFO, cursor.getString(cursor.getColumnIndex(WebViewTable.INFO)));
            values.put(WebViewTable.ICON, cursor.getString(cursor.getColumnIndex(WebViewTable.ICON)));
            values.put(WebViewTable.SORT, cursor.getLong(cursor.getColumnIndex(WebViewTable.SORT)));
            values.put(WebViewTable.SEARCH_ASCII, cursor.getString(cursor.getColumnIndex(WebViewTable.SEARCH_ASCII)));
            values.put(WebViewTable.MODE, cursor.getString(cursor.getColumnIndex(WebViewTable.MODE)));

            db.insert(WebViewTable.TABLE_NAME, null, values);
        }
        cursor.close();

        db.execSQL("DROP TABLE " + WebViewTable.TABLE_NAME + "Old");
    }

    /**
     * Rebuilds meta with a key built from (mode, link, name, slug) instead of _ID. _ID is still
     * copied as a plain column.
     */
    private static void metaTable(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + MetaTable.TABLE_NAME + " RENAME TO " + MetaTable.TABLE_NAME + "Old");
        // Because _ID is not in the key, two old rows that share mode, link and name collide. The
        // first one inserted is kept, and the second insert returns -1 and is dropped.
        db.execSQL("CREATE TABLE " + MetaTable.TABLE_NAME + " (" +
                                                                MetaTable._ID + " INTEGER," +
                                                                MetaTable.EVENT_SLUG + " TEXT," +
                                                                MetaTable.TYPE + " TEXT," +
                                                                MetaTable.NAME + " TEXT," +
                                                                MetaTable.INFO + " TEXT," +
                                                                MetaTable.SORT + " INTEGER," +
                                                                MetaTable.MODE + " TEXT," +
                                                                MetaTable.LINK + " TEXT, " +
                                                                "PRIMARY KEY (" + MetaTable.MODE + ", " + MetaTable.LINK + "," + MetaTable.NAME + "," +
                                                                MetaTable.EVENT_SLUG + ") )");

        Cursor cursor = db.rawQuery("SELECT * FROM " + MetaTable.TABLE_NAME + "Old", null);
        while (cursor.moveToNext()) {
            ContentValues values = new ContentValues();
            values.put(MetaTable.EVENT_SLUG, mEventSlug);
            values.put(MetaTable._ID, cursor.getLong(cursor.getColumnIndex(MetaTable._ID)));
            values.put(MetaTable.TYPE, cursor.getString(cursor.getColumnIndex(MetaTable.TYPE)));
            values.put(MetaTable.NAME, cursor.getString(cursor.getColumnIndex(MetaTable.NAME)));
            values.put(MetaTable.INFO, cursor.getString(cursor.getColumnIndex(MetaTable.INFO)));
            values.put(MetaTable.SORT, cursor.getLong(cursor.getColumnIndex(MetaTable.SORT)));
            values.put(MetaTable.MODE, cursor.getString(cursor.getColumnIndex(MetaTable.MODE)));
            values.put(MetaTable.LINK, cursor.getString(cursor.getColumnIndex(MetaTable.LINK)));

            db.insert(MetaTable.TABLE_NAME, null, values);
        }
        cursor.close();

        db.execSQL("DROP TABLE " + MetaTable.TABLE_NAME + "Old");
    }

    /**
     * Rebuilds mail with key (_ID, slug) and copies every column. The date columns stay TEXT, and
     * the person references stay INTEGER with DEFAULT 0.
     */
    private static void mailTable(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + MailTable.TABLE_NAME + " RENAME TO " + MailTable.TABLE_NAME + "Old");
        db.execSQL("CREATE TABLE " + MailTable.TABLE_NAME + " (" +
                                                                    MailTable._ID + " INTEGER," +
                                                                    MailTable.EVENT_SLUG + " TEXT," +
                                                                    MailTable.TYPE + " TEXT," +
                                                                    MailTable.EXT_ID + " TEXT," +
                                                                    MailTable.NAME + " TEXT," +
                                                                    MailTable.INFO + " TEXT," +
                                                                    MailTable.CREATED_DATE + " TEXT," +
                                                                    MailTable.START_DATE + " TEXT," +
                                                                    MailTable.END_DATE + " TEXT," +
                                                                    MailTable.LOCAL + " TEXT," +
                                                                    MailTable.FROM + " INTEGER DEFAULT 0," +
                                                                    MailTable.TO + " INTEGER DEFAULT 0," +
                                                                    MailTable.STATUS + " INTEGER," +
                                                                    MailTable.PARENT + " INTEGER DEFAULT 0," +
                                                                    MailTable.ALARM + " INTEGER DEFAULT 0," +
                                                                    MailTable.READ_DATE + " TEXT," +
                                                                    MailTable.PERSON_NAME + " TEXT," +
                                                                    MailTable.PERSON_COMPANY + " TEXT," +
                                                                    "PRIMARY KEY (" + MailTable._ID + "," + MailTable.EVENT_SLUG + ") )");

        Cursor cursor = db.rawQuery("SELECT * FROM " + MailTable.TABLE_NAME + "Old", null);
        while (cursor.moveToNext()) {
            ContentValues values = new ContentValues();
            values.put(MailTable.EVENT_SLUG, mEventSlug);
            values.put(MailTable._ID, cursor.getLong(cursor.getColumnIndex(MailTable._ID)));
            values.put(MailTable.TYPE, cursor.getString(cursor.getColumnIndex(MailTable.TYPE)));
            values.put(MailTable.EXT_ID, cursor.getString(cursor.getColumnIndex(MailTable.EXT_ID)));
            values.put(MailTable.NAME, cursor.getString(cursor.getColumnIndex(MailTable.NAME)));
            values.put(MailTable.INFO, cursor.getString(cursor.getColumnIndex(MailTable.INFO)));
            // createddate, startdate, enddate and readdate are copied as strings without parsing,
            // unlike the dates converted in onGoingTable.
            values.put(MailTable.CREATED_DATE, cursor.getString(cursor.getColumnIndex(MailTable.CREATED_DATE)));
            values.put(MailTable.START_DATE, cursor.getString(cursor.getColumnIndex(MailTable.START_DATE)));
            values.put(MailTable.END_DATE, cursor.getString(cursor.getColumnIndex(MailTable.END_DATE)));
            values.put(MailTable.LOCAL, cursor.getString(cursor.getColumnIndex(MailTable.LOCAL)));
            values.put(MailTable.FROM, cursor.getLong(cursor.getColumnIndex(MailTable.FROM)));
            values.put(MailTable.TO, cursor.getLong(cursor.getColumnIndex(MailTable.TO)));
            values.put(MailTable.STATUS, cursor.getLong(cursor.getColumnIndex(MailTable.STATUS)));
            values.put(MailTable.PARENT, cursor.getLong(cursor.getColumnIndex(MailTable.PARENT)));
            values.put(MailTable.ALARM, cursor.getLong(cursor.getColumnIndex(MailTable.ALARM)));
            values.put(MailTable.READ_DATE, cursor.getString(cursor.getColumnIndex(MailTable.READ_DATE)));
            values.put(MailTable.PERSON_NAME, cursor.getString(cursor.getColumnIndex(MailTable.PERSON_NAME)));
            values.put(MailTable.PERSON_COMPANY, cursor.getString(cursor.getColumnIndex(MailTable.PERSON_COMPANY)));

            db.insert(MailTable.TABLE_NAME, null, values);
        }
        cursor.close();

        db.execSQL("DROP TABLE " + MailTable.TABLE_NAME + "Old");
    }

    /**
     * Replaces menu with an empty table keyed by (_ID, slug) and copies no rows. Its contents must
     * come from elsewhere after the upgrade.
     */
    private static void menuTable(SQLiteDatabase db) {
        // A plain DROP without IF EXISTS, so the menu table must exist or execSQL throws and
        // update stops here.
        db.execSQL("DROP TABLE " + MenuTable.TABLE_NAME);
        db.execSQL("CREATE TABLE " + MenuTable.TABLE_NAME + " (" +
                                                                MenuTable._ID + " INTEGER," +
                                                                MenuTable.EVENT_SLUG + " TEXT," +
                                                                MenuTable.NAME + " TEXT," +
                                                                MenuTable.INFO + " TEXT," +
                                                                MenuTable.MODE + " TEXT," +
                                                                MenuTable.LINK + " TEXT," +
                                                                MenuTable.TYPE + " TEXT," +
                                                                MenuTable.ICON + " TEXT," +
                                                                MenuTable.SORT + " INTEGER," +
                                                                "PRIMARY KEY (" + MenuTable._ID + "," + MenuTable.EVENT_SLUG + ") )");
    }

    /**
     * Moves rows into a table with a new name, keyed by (_ID, slug). Each row is stamped with the
     * slug, and the old table is dropped at the end.
     */
    private static void hyperlinkTable(SQLiteDatabase db) {
        // The old table was called "link"; its rows move into the new "hyperlink" table
        db.execSQL("ALTER TABLE link RENAME TO linkOld");
        db.execSQL("CREATE TABLE " + HyperlinkTable.TABLE_NAME + " (" +
                                                                        HyperlinkTable._ID + " INTEGER," +
                                                                        HyperlinkTable.EVENT_SLUG + " TEXT," +
                                                                        HyperlinkTable.NAME + " TEXT," +
                                                                        HyperlinkTable.URL + " TEXT," +
                                                                        HyperlinkTable.MODE + " TEXT," +
                                                                        HyperlinkTable.LINK + " TEXT," +
                                                                        HyperlinkTable.ICON + " TEXT," +
                                                                        "PRIMARY KEY (" + HyperlinkTable._ID + "," + HyperlinkTable.EVENT_SLUG + ") )");

        // Column names are looked up from HyperlinkTable constants. The old link table must
        // therefore have name, url, mode, link and icon columns under those same names.
        Cursor cursor = db.rawQuery("SELECT * FROM linkOld", null);
        while (cursor.moveToNext()) {
            ContentValues values = new ContentValues();
            values.put(HyperlinkTable.EVENT_SLUG, mEventSlug);
            values.put(HyperlinkTable._ID, cursor.getLong(cursor.getColumnIndex(HyperlinkTable._ID)));
            values.put(HyperlinkTable.NAME, cursor.getString(cursor.getColumnIndex(HyperlinkTable.NAME)));
            values.put(HyperlinkTable.URL, cursor.getString(cursor.getColumnIndex(HyperlinkTable.URL)));
            values.put(HyperlinkTable.MODE, cursor.getString(cursor.getColumnIndex(HyperlinkTable.MODE)));
            values.put(HyperlinkTable.LINK, cursor.getString(cursor.getColumnIndex(HyperlinkTable.LINK)));
            values.put(HyperlinkTable.ICON, cursor.getString(cursor.getColumnIndex(HyperlinkTable.ICON)));

            db.insert(HyperlinkTable.TABLE_NAME, null, values);
        }
        cursor.close();

        db.execSQL("DROP TABLE linkOld");
    }

    /**
     * Adds a slug column to bookmark and fills every row. Unlike the other added columns, it is
     * declared with no type, so SQLite gives it no type affinity.
     */
    private static void bookmarkTable(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + BookmarkTable.TABLE_NAME + " ADD COLUMN " + BookmarkTable.EVENT_SLUG);
        db.execSQL("UPDATE " + BookmarkTable.TABLE_NAME + " SET " + BookmarkTable.EVENT_SLUG + "='" + mEventSlug + "'");
    }

    /**
     * Handles bookmark_count whether or not it exists. If it exists, it is rebuilt with the slug
     * in its key. If it does not, an empty table is created with no rename and no copy.
     */
    private static void bookmarkCountTable(SQLiteDatabase db) {
        boolean isTableExists = false;
        // COUNT(*) always returns exactly one row. The result is 1 when sqlite_master lists a
        // table of that name and 0 otherwise.
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name='bookmark_count'", null);
        if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
            isTableExists = true;
        }
        cursor.close();

        // Renames only when the earlier check found the table. Renaming a missing table would
        // throw, which is why the check comes first.
        if (isTableExists) {
            db.execSQL("ALTER TABLE " + BookmarkCountTable.TABLE_NAME + " RENAME TO " + BookmarkCountTable.TABLE_NAME + "_old");
        }
        // Key (type, mode, link, slug) keeps one count per bookmark target per event. count itself
        // is a plain INTEGER column.
        db.execSQL("CREATE TABLE " + BookmarkCountTable.TABLE_NAME + " (" +
                                                                            BookmarkCountTable.TYPE + " TEXT," +
                                                                            BookmarkCountTable.COUNT + " INTEGER," +
                                                                            BookmarkCountTable.MODE + " TEXT," +
                                                                            BookmarkCountTable.LINK + " TEXT," +
                                                                            BookmarkCountTable.EVENT_SLUG + " TEXT, " +
                                                                            "PRIMARY KEY (" + BookmarkCountTable.TYPE + ", " +
                                                                                            BookmarkCountTable.MODE + ", " +
                                                                                            BookmarkCountTable.LINK + ", " +
                                                                                            BookmarkCountTable.EVENT_SLUG + "))");

        // Uses the same flag as the rename. When the table was absent, no _old table exists and
        // this whole block is skipped.
        if (isTableExists) {
            cursor = db.rawQuery("SELECT * FROM " + BookmarkCountTable.TABLE_NAME + "_old", null);
            while (cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                values.put(BookmarkCountTable.EVENT_SLUG, mEventSlug);
                values.put(BookmarkCountTable.TYPE, cursor.getString(cursor.getColumnIndex(BookmarkCountTable.TYPE)));
                values.put(BookmarkCountTable.COUNT, cursor.getLong(cursor.getColumnIndex(BookmarkCountTable.COUNT)));
                values.put(BookmarkCountTable.MODE, cursor.getString(cursor.getColumnIndex(BookmarkCountTable.MODE)));
                values.put(BookmarkCountTable.LINK, cursor.getString(cursor.getColumnIndex(BookmarkCountTable.LINK)));

                db.insert(BookmarkCountTable.TABLE_NAME, null, values);
            }
            cursor.close();

            db.execSQL("DROP TABLE " + BookmarkCountTable.TABLE_NAME + "_old");
        }
    }

    /**
     * Rebuilds participant_agenda with key (_ID, slug). The separate id, object and person columns
     * and the three dates are copied as integers.
     */
    private static void participantAgendaTable(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + ParticipantAgendaTable.TABLE_NAME + " RENAME TO " + ParticipantAgendaTable.TABLE_NAME + "_old");
        db.execSQL("CREATE TABLE " + ParticipantAgendaTable.TABLE_NAME + " (" +
                                                                                ParticipantAgendaTable._ID + " INTEGER," +
                                                                                ParticipantAgendaTable.EVENT_SLUG + " TEXT," +
                                                                                ParticipantAgendaTable.ID + " INTEGER," +
                                                                                ParticipantAgendaTable.OBJECT_ID + " INTEGER," +
                                                                                ParticipantAgendaTable.OBJECT_TYPE_ID + " INTEGER," +
                                                                                ParticipantAgendaTable.TITLE + " TEXT," +
                                                                                ParticipantAgendaTable.TYPE  + " TEXT," +
                                                                                ParticipantAgendaTable.PERSON + " INTEGER," +
                                                                                ParticipantAgendaTable.START_DATE + " INTEGER," +
                                                                                ParticipantAgendaTable.END_DATE + " INTEGER," +
                                                                                ParticipantAgendaTable.RECORD_DATE + " INTEGER," +
                                                                                "PRIMARY KEY (" + ParticipantAgendaTable._ID + "," + ParticipantAgendaTable.EVENT_SLUG + ") )");

        Cursor cursor = db.rawQuery("SELECT * FROM " + ParticipantAgendaTable.TABLE_NAME + "_old", null);
        while (cursor.moveToNext()) {
            ContentValues values = new ContentValues();
            values.put(ParticipantAgendaTable.EVENT_SLUG, mEventSlug);
            values.put(ParticipantAgendaTable._ID, cursor.getLong(cursor.getColumnIndex(ParticipantAgendaTable._ID)));
            // ID is a separate column, distinct from _ID. Only _ID takes part in the new key.
            values.put(ParticipantAgendaTable.ID, cursor.getLong(cursor.getColumnIndex(ParticipantAgendaTable.ID)));
            values.put(ParticipantAgendaTable.OBJECT_ID, cursor.getLong(cursor.getColumnIndex(ParticipantAgendaTable.OBJECT_ID)));
            values.put(ParticipantAgendaTable.OBJECT_TYPE_ID, cursor.getLong(cursor.getColumnIndex(ParticipantAgendaTable.OBJECT_TYPE_ID)));
            values.put(ParticipantAgendaTable.TITLE, cursor.getString(cursor.getColumnIndex(ParticipantAgendaTable.TITLE)));
            values.put(ParticipantAgendaTable.TYPE, cursor.getString(cursor.getColumnIndex(ParticipantAgendaTable.TYPE)));
            values.put(ParticipantAgendaTable.PERSON, cursor.getLong(cursor.getColumnIndex(ParticipantAgendaTable.PERSON)));
            // The three dates are copied as longs with no conversion, unlike the text-to-seconds
            // step in onGoingTable.
            values.put(ParticipantAgendaTable.START_DATE, cursor.getLong(cursor.getColumnIndex(ParticipantAgendaTable.START_DATE)));
            values.put(ParticipantAgendaTable.END_DATE, cursor.getLong(cursor.getColumnIndex(ParticipantAgendaTable.END_DATE)));
            values.put(ParticipantAgendaTable.RECORD_DATE, cursor.getLong(cursor.getColumnIndex(ParticipantAgendaTable.RECORD_DATE)));

            db.insert(ParticipantAgendaTable.TABLE_NAME, null, values);
        }
        cursor.close();

        db.execSQL("DROP TABLE " + ParticipantAgendaTable.TABLE_NAME + "_old");
    }

    /**
     * Column names for participant_agenda. TITLE maps to the column "name", so code reading by
     * TITLE reads that column.
     */
    private abstract static class ParticipantAgendaTable implements BaseColumns {

        public static final String TABLE_NAME = "participant_agenda";
        public static final String ID = "id";
        public static final String OBJECT_ID = "object_id";
        public static final String OBJECT_TYPE_ID = "object_type_id";
        public static final String TITLE = "name";
        public static final String TYPE = "type";
        public static final String PERSON = "person_id";
        public static final String START_DATE = "startdate";
        public static final String END_DATE = "enddate";
        public static final String RECORD_DATE = "recorddate";
    }

    /**
     * Column names for bookmark_count. Its key columns, type, mode and link, come from here, and
     * the slug comes from BaseColumns.
     */
    private abstract static class BookmarkCountTable implements BaseColumns {

        public static final String TABLE_NAME = "bookmark_count";
        public static final String TYPE = "type";
        public static final String COUNT = "count";
        public static final String MODE = "mode";
        public static final String LINK = "link";
    }

    /**
     * Column names for bookmark. Only the table name and the inherited slug name are used in this
     * migration.
     */
    private abstract static class BookmarkTable implements BaseColumns {

        public static final String TABLE_NAME = "bookmark";
        public static final String TYPE = "type";
        public static final String VALUE = "value";
        public static final String EXT_ID = "ext_id";
        public static final String NAME = "name";
        public static final String INFO = "info";
        public static final String MODE = "mode";
        public static final String LINK = "link";
        public static final String PUB_DATE = "pub_date";
        public static final String LAST_UPDATE = "last_update";
        public static final String FROM_PERSON = "from_person";
        public static final String ACTIVE = "active";
        public static final String SYNC = "sync";
    }

    /**
     * Column names for the new hyperlink table. They are also the names looked up in the old link
     * table.
     */
    private abstract static class HyperlinkTable implements BaseColumns {

        public static final String TABLE_NAME = "hyperlink";
        public static final String NAME = "name";
        public static final String URL = "url";
        public static final String MODE = "mode";
        public static final String LINK = "link";
        public static final String ICON = "icon";
    }

    /**
     * Column names for menu, used only when the empty replacement table is created.
     */
    private abstract static class MenuTable implements BaseColumns {

        public static final String TABLE_NAME = "menu";
        public static final String NAME = "name";
        public static final String INFO = "info";
        public static final String MODE = "mode";
        public static final String LINK = "link";
        public static final String TYPE = "type";
        public static final String ICON = "icon";
        public static final String SORT = "sort";
    }

    /**
     * Column names for mail. The sender and recipient references are stored in columns from_person
     * and to_person.
     */
    private abstract static class MailTable implements BaseColumns {

        public static final String TABLE_NAME = "mail";

        public static final String TYPE = "type";
        public static final String EXT_ID = "ext_id";
        public static final String NAME = "name";
        public static final String INFO = "info";
        public static final String CREATED_DATE = "createddate";
        public static final String START_DATE = "startdate";
        public static final String END_DATE = "enddate";
        public static final String LOCAL = "local";
        public static final String FROM = "from_person";
        public static final String TO = "to_person";
        public static final String STATUS = "status";
        public static final String PARENT = "parent";
        public static final String ALARM = "alarm";
        public static final String READ_DATE = "readdate";
        public static final String PERSON_NAME = "person_name";
        public static final String PERSON_COMPANY = "person_company";
    }

    /**
     * Column names for meta. mode, link and name together with the slug form that table's new
     * primary key.
     */
    private abstract static class MetaTable implements BaseColumns {

        public static final String TABLE_NAME = "meta";
        public static final String TYPE = "type";
        public static final String NAME = "name";
        public static final String INFO = "info";
        public static final String SORT = "sort";
        public static final String MODE = "mode";
        public static final String LINK = "link";
    }

    /**
     * Column names for webview, matching the columns copied in webViewTable.
     */
    private abstract static class WebViewTable implements BaseColumns {

        public static final String TABLE_NAME = "webview";
        public static final String TYPE = "type";
        public static final String NAME = "name";
        public static final String INFO = "info";
        public static final String ICON = "icon";
        public static final String SORT = "sort";
        public static final String SEARCH_ASCII = "search_ascii";
        public static final String MODE = "mode";
    }

    /**
     * Column names for entry. premium and pin_date are created by the migration but receive no
     * copied values.
     */
    private abstract static class EntryTable implements BaseColumns {

        public static final String TABLE_NAME = "entry";
        public static final String NAME = "name";
        public static final String INFO = "info";
        public static final String TYPE = "type";
        public static final String MODE = "mode";
        public static final String LINK = "link";
        public static final String LANGUAGE = "language";
        public static final String FROM_PERSON = "from_person";
        public static final String PREMIUM = "premium";
        public static final String PUB_DATE = "pub_date";
        public static final String PIN_DATE = "pin_date";
        public static final String IMAGE = "image";
    }

    /**
     * Column names for note_relation. Only the table name and the inherited slug name are used
     * here.
     */
    private abstract static class NoteRelationTable implements BaseColumns {

        public static final String TABLE_NAME = "note_relation";
        public static final String NOTE_ID = "note_id";
        public static final String MODE = "mode";
        public static final String LINK = "link";
    }

    /**
     * Column names for note. Only the table name and the inherited slug name are used here.
     */
    private abstract static class NoteTable implements BaseColumns {

        public static final String TABLE_NAME = "note";
        public static final String RALF_ID = "ralf_id";
        public static final String NAME = "name";
        public static final String INFO = "info";
        public static final String PUD_DATE = "pub_date";
        public static final String TYPE = "type";
        public static final String ACTIVE = "active";
        public static final String SYNC = "sync";
    }

    /**
     * Column names for the update bookkeeping table. type and lastUpdate hold one timestamp per
     * type and slug.
     */
    private abstract static class UpdateTable implements BaseColumns {

        public static final String TABLE_NAME = "updateTable";
        public static final String TYPE = "type";
        public static final String LAST_UPDATE = "lastUpdate";
    }

    /**
     * Column names for the notification table that this migration drops.
     */
    private abstract static class NotificationTable implements BaseColumns {

        public static final String TABLE_NAME = "notification";
        public static final String ALERT = "alert";
        public static final String DATE = "date";
    }

    /**
     * Column names for attachment. Only the table name and the inherited slug name are used here.
     */
    private abstract static class AttachmentTable implements BaseColumns {

        public static final String TABLE_NAME = "attachment";
        public static final String TYPE = "type";
        public static final String SOURCE = "source";
        public static final String MODE = "mode";
        public static final String LINK = "link";
        public static final String SYNC = "sync";
    }

    /**
     * Column names for product. The place name is stored under a product-specific column name, not
     * a shared one.
     */
    private abstract static class ProductTable implements BaseColumns {

        public static final String TABLE_NAME = "product";
        public static final String EXT_ID = "ext_id";
        public static final String NAME = "name";
        public static final String INFO = "info";
        public static final String TYPE = "type";
        public static final String COD = "cod";
        public static final String BRAND = "brand";
        public static final String SORT = "sort";
        public static final String PLACE_NAME = "product_place_name";
        public static final String PREMIUM = "premium";
        public static final String SEARCH_ASCII = "search_ascii";

        public static final String ONGOING = "ongoing";
        public static final String PLACE = "place";
        public static final String COMPANY = "company";
        public static final String PERSON = "person";
    }

    /**
     * Column names for advertisement, matching the columns copied in advertisementTable.
     */
    private abstract static class AdvertisementTable implements BaseColumns {

        public static final String TABLE_NAME = "advertisement";
        public static final String MODE = "mode";
        public static final String LINK = "link";
        public static final String PHOTO = "photo";
        public static final String TYPE = "type";
    }

    /**
     * Column names for rel_entry_place. ENTRY_ID resolves to the column "ongoing_id", so that
     * column takes part in the new key.
     */
    private abstract static class RelationEntryPlaceTable implements BaseColumns {

        public static final String TABLE_NAME = "rel_entry_place";
        public static final String ENTRY_ID = "ongoing_id";
        public static final String PLACE_ID = "place_id";
    }

    /**
     * Column names for rel_person_place. PERSON_ID resolves to the column "ongoing_id", and that
     * is the column copied and keyed.
     */
    private abstract static class RelationPersonPlaceTable implements BaseColumns {

        public static final String TABLE_NAME = "rel_person_place";
        public static final String PERSON_ID = "ongoing_id";
        public static final String PLACE_ID = "place_id";
    }

    /**
     * Column names for rel_company_place, whose two id columns plus the slug form its new key.
     */
    private abstract static class RelationCompanyPlaceTable implements BaseColumns {

        public static final String TABLE_NAME = "rel_company_place";
        public static final String COMPANY_ID = "company_id";
        public static final String PLACE_ID = "place_id";
    }

    /**
     * Column names for place. The geometry columns x, y, width, height and floor are integers in
     * the new table.
     */
    private abstract static class PlaceTable implements BaseColumns {

        public static final String TABLE_NAME = "place";
        public static final String EXT_ID = "ext_id";
        public static final String TYPE = "type";
        public static final String NAME = "name";
        public static final String INFO = "info";
        public static final String X = "x";
        public static final String Y = "y";
        public static final String WIDTH = "width";
        public static final String HEIGHT = "height";
        public static final String FLOOR = "floor";
    }

    /**
     * Column names for rel_ongoing_person. ongoing_type is copied as text, and the two ids form
     * the key with the slug.
     */
    private abstract static class RelationOnGoingPersonTable implements BaseColumns {

        public static final String TABLE_NAME = "rel_ongoing_person";
        public static final String ONGOING_ID = "ongoing_id";
        public static final String PERSON_ID = "person_id";
        public static final String ONGOING_TYPE = "ongoing_type";
    }

    /**
     * Column names for person. They are used both to read the old table and to write the new one,
     * so the names must match in both.
     */
    private abstract static class PersonTable implements BaseColumns {

        public static final String TABLE_NAME = "person";
        public static final String EXT_ID = "ext_id";
        public static final String NAME = "name";
        public static final String INFO = "info";
        public static final String TYPE = "type";
        public static final String JOB_TITLE = "job_title";
        public static final String HEADLINE = "headline";
        public static final String PHONE = "phone";
        public static final String PREMIUM = "premium";
        public static final String MAIL = "mail";
        public static final String COMPANY = "company";
        public static final String COMPANY_NAME = "company_name";
        public static final String ATTENDING_START_TIME = "attending_start_time";
        public static final String ATTENDING_END_TIME = "attending_end_time";
        public static final String IS_AVAILABLE_FOR_MEETING = "is_available_for_meeting";
        public static final String SEARCH_ASCII = "search_ascii";
        public static final String PHOTO = "photo";
    }

    /**
     * Column names for ongoing. startdate and enddate are TEXT in the old table and INTEGER
     * seconds in the new one.
     */
    private abstract static class OnGoingTable implements BaseColumns {

        public static final String TABLE_NAME = "ongoing";
        public static final String EXT_ID = "ext_id";
        public static final String NAME = "name";
        public static final String INFO = "info";
        public static final String TYPE = "type";
        public static final String START_DATE = "startdate";
        public static final String END_DATE = "enddate";
        public static final String COMPANY = "company";
        public static final String PLACE = "place";
        public static final String SEARCH_ASCII = "search_ascii";
        public static final String PLACE_NAME = "ongoing_place_name";
        public static final String SLIDO = "slido";
        public static final String ALARM = "alarm";
    }

    /**
     * Column names for categoryRelation. The table keeps its columns and only gains the slug.
     */
    private abstract static class CategoryRelationTable implements BaseColumns {

        public static final String TABLE_NAME = "categoryRelation";
        public static final String CATEGORY_ID = "category_id";
        public static final String MODE = "mode";
        public static final String LINK = "link";
    }

    /**
     * Column names for category. parent refers to another category's _ID.
     */
    private abstract static class CategoryTable implements BaseColumns {

        public static final String TABLE_NAME = "category";
        public static final String EXT_ID = "ext_id";
        public static final String NAME = "name";
        public static final String PARENT = "parent";
        public static final String INFO = "info";
    }

    /**
     * Column names for company. The note flag is stored in the column "note" and the place name in
     * "company_place_name".
     */
    private abstract static class CompanyTable implements BaseColumns {

        public static final String TABLE_NAME = "company";
        public static final String TYPE = "type";
        public static final String EXT_ID = "ext_id";
        public static final String NAME = "name";
        public static final String INFO = "info";
        public static final String ADDRESS = "address";
        public static final String PHONE = "phone";
        public static final String EMAIL = "email";
        public static final String SITE = "site";
        public static final String PHOTO = "photo";
        public static final String SEARCH_ASCII = "search_ascii";
        public static final String PRODUCT_COUNT = "product_count";
        public static final String PLACE_NAME = "company_place_name";
        public static final String PREMIUM = "premium";
        public static final String NOTE_FLAG = "note";
    }
}
