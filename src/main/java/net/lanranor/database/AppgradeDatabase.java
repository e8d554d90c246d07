/*
 * Keeps the app's local SQLite data for one or more events: builds and migrates the schema,
 * answers the screens' read queries and writes bookmarks, notes, leads, attachments and blacklist
 * rows. getInstance creates the single instance lazily, and its constructor opens the writable
 * database into the static mSqliteDatabase. Every method, the static ones included, shares that
 * handle, so getInstance must have run before any of them is called. Most tables are keyed by
 * (_id, event_slug), and most queries scope by a slug that defaults to
 * AppgradeApplication.getCurrentEventSlug(). Methods returning a Cursor leave closing it to the
 * caller; the boolean and count helpers close their own cursors.
 */
package net.lanranor.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import net.lanranor.AppgradeApplication;
import net.lanranor.database.version.DatabaseVersion10;
import net.lanranor.database.version.DatabaseVersion11;
import net.lanranor.database.version.DatabaseVersion12;
import net.lanranor.database.version.DatabaseVersion13;
import net.lanranor.database.version.DatabaseVersion14;
import net.lanranor.database.version.DatabaseVersion15;
import net.lanranor.database.version.DatabaseVersion16;
import net.lanranor.database.version.DatabaseVersion17;
import net.lanranor.database.version.DatabaseVersion18;
import net.lanranor.database.version.DatabaseVersion19;
import net.lanranor.database.version.DatabaseVersion20;
import net.lanranor.database.version.DatabaseVersion21;
import net.lanranor.database.version.DatabaseVersion22;
import net.lanranor.database.version.DatabaseVersion23;
import net.lanranor.database.version.DatabaseVersion24;
import net.lanranor.database.version.DatabaseVersion25;
import net.lanranor.database.version.DatabaseVersion26;
import net.lanranor.database.version.DatabaseVersion27;
import net.lanranor.database.version.DatabaseVersion28;
import net.lanranor.database.version.DatabaseVersion29;
import net.lanranor.database.version.DatabaseVersion3;
import net.lanranor.database.version.DatabaseVersion30;
import net.lanranor.database.version.DatabaseVersion31;
import net.lanranor.database.version.DatabaseVersion32;
import net.lanranor.database.version.DatabaseVersion33;
import net.lanranor.database.version.DatabaseVersion34;
import net.lanranor.database.version.DatabaseVersion35;
import net.lanranor.database.version.DatabaseVersion36;
import net.lanranor.database.version.DatabaseVersion37;
import net.lanranor.database.version.DatabaseVersion38;
import net.lanranor.database.version.DatabaseVersion39;
import net.lanranor.database.version.DatabaseVersion4;
import net.lanranor.database.version.DatabaseVersion40;
import net.lanranor.database.version.DatabaseVersion5;
import net.lanranor.database.version.DatabaseVersion6;
import net.lanranor.database.version.DatabaseVersion7;
import net.lanranor.database.version.DatabaseVersion8;
import net.lanranor.database.version.DatabaseVersion9;
import net.lanranor.model.AsyncEntity;
import net.lanranor.model.Blacklist;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Entity;
import net.lanranor.model.Interaction;
import net.lanranor.model.Lead;
import net.lanranor.model.Note;
import net.lanranor.model.User;
import net.lanranor.util.ResourceManager;
import net.lanranor.util.StringNormalizer;

/**
 * Facade over one shared SQLiteDatabase handle; the private constructor and getInstance make it a
 * process-wide singleton.
 */
public class AppgradeDatabase {

	/**
	 * Passed to SQLiteOpenHelper as the schema version. Raising it makes existing installs run
	 * onUpgrade with their stored version as oldVersion, so every increase needs a matching step
	 * in the onUpgrade chain, and createAllTables must already produce the new schema for fresh
	 * installs.
	 */
	private static final int DATABASE_VERSION = 40;
	/**
	 * Lazily set by getInstance and never reset, so the helper and connection are opened once per
	 * process.
	 */
	private static AppgradeDatabase sDatabase;
	/**
	 * Public and static so static methods such as subeventWasAccessed and updateLastUpdateForTable
	 * can query without an instance. It stays null until the first getInstance call assigns it in
	 * the constructor.
	 */
	public static SQLiteDatabase mSqliteDatabase;

	/**
	 * Inner (non-static) SQLiteOpenHelper subclass. SQLiteOpenHelper decides between onCreate and
	 * onUpgrade by comparing the file's stored version with DATABASE_VERSION when the database is
	 * first opened.
	 */
	class DatabaseHelper extends SQLiteOpenHelper {

		/**
		 * File name inside the application's private databases directory; changing it would start
		 * from an empty database instead of migrating the existing one.
		 */
		private static final String DATABASE_NAME = "database.db";

		/**
		 * Uses the application-wide context rather than an Activity, so the helper does not hold a
		 * screen alive; the null cursor factory selects SQLite's default cursors.
		 */
		public DatabaseHelper() {
			super(AppgradeApplication.getContext(), DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * Runs only when no database file exists. The tables are created straight at
		 * DATABASE_VERSION, and none of the DatabaseVersionN steps run, so createAllTables must
		 * equal the result of applying every migration in turn.
		 */
		@Override
		public void onCreate(SQLiteDatabase database) {
			// create all database tables
			this.createAllTables(database);
		}

		/**
		 * The version checks are independent ifs, not else-ifs, so each step from oldVersion + 1
		 * up to 40 runs in ascending order. Example: an install at 37 runs DatabaseVersion38, 39
		 * and 40 in that order and skips the rest; an install at 39 runs only DatabaseVersion40.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			// Writes the transition, for example "37 -> 40", to the debug log before any step
			// runs.
			Log.d("30984582", oldVersion + " -> " + newVersion);

			// The first step targets version 3, so databases stored at version 1 or 2 both pass
			// through every step from here on.
			if (oldVersion < 3) DatabaseVersion3.update(db);
			if (oldVersion < 4) DatabaseVersion4.update(db);
			if (oldVersion < 5) DatabaseVersion5.update(db);
			if (oldVersion < 6) DatabaseVersion6.update(db);
			if (oldVersion < 7) DatabaseVersion7.update(db);
			if (oldVersion < 8) DatabaseVersion8.update(db);
			if (oldVersion < 9) DatabaseVersion9.update(db);
			if (oldVersion < 10) DatabaseVersion10.update(db);
			if (oldVersion < 11) DatabaseVersion11.update(db);
			if (oldVersion < 12) DatabaseVersion12.update(db);
			// This is the one step that also receives oldVersion, so its own code can vary with
			// the version the upgrade started from.
			if (oldVersion < 13) DatabaseVersion13.update(db, oldVersion);
			if (oldVersion < 14) DatabaseVersion14.update(db);
			if (oldVersion < 15) DatabaseVersion15.update(db);
			if (oldVersion < 16) DatabaseVersion16.update(db);
			if (oldVersion < 17) DatabaseVersion17.update(db);
			if (oldVersion < 18) DatabaseVersion18.update(db);
			if (oldVersion < 19) DatabaseVersion19.update(db);
			if (oldVersion < 20) DatabaseVersion20.update(db);
			if (oldVersion < 21) DatabaseVersion21.update(db);
			if (oldVersion < 22) DatabaseVersion22.update(db);
			if (oldVersion < 23) DatabaseVersion23.update(db);
			if (oldVersion < 24) DatabaseVersion24.update(db);
			if (oldVersion < 25) DatabaseVersion25.update(db);
			if (oldVersion < 26) DatabaseVersion26.update(db);
			if (oldVersion < 27) DatabaseVersion27.update(db);
			if (oldVersion < 28) DatabaseVersion28.update(db);
			if (oldVersion < 29) DatabaseVersion29.update(db);
			if (oldVersion < 30) DatabaseVersion30.update(db);
			if (oldVersion < 31) DatabaseVersion31.update(db);
			if (oldVersion < 32) DatabaseVersion32.update(db);
			if (oldVersion < 33) DatabaseVersion33.update(db);
			if (oldVersion < 34) DatabaseVersion34.update(db);
			if (oldVersion < 35) DatabaseVersion35.update(db);
			if (oldVersion < 36) DatabaseVersion36.update(db);
			if (oldVersion < 37) DatabaseVersion37.update(db);
			if (oldVersion < 38) DatabaseVersion38.update(db);
			if (oldVersion < 39) DatabaseVersion39.update(db);
			// The last check must target the same number as DATABASE_VERSION; a step added for
			// version 41 goes after this line, together with raising the constant.
			if (oldVersion < 40) DatabaseVersion40.update(db);
		}

		/**
		 * Builds the complete schema in one pass for a fresh install. Most content tables use a
		 * composite primary key (_id, event_slug), so the same server id can be stored once per
		 * event without collision.
		 */
		private void createAllTables(SQLiteDatabase database) {
			// One lastUpdate value per (type, event_slug) pair. retrieveLastUpdateForType reads
			// it, and updateLastUpdateForTable only updates an existing row, so nothing here
			// inserts the row.
			database.execSQL("CREATE TABLE updateTable (" + "event_slug TEXT," + "type TEXT NOT NULL," + "lastUpdate INTEGER NOT NULL," + "PRIMARY KEY (type,event_slug) )");
			// The premium, note and product_count columns are read by the company list queries;
			// premium is compared with '1' in hasAnyPremiumCompany.
			database.execSQL("CREATE TABLE company (" + "_id INTEGER," + "event_slug TEXT," + "type TEXT," + "ext_id TEXT," + "name TEXT NOT NULL," + "info TEXT," + "address TEXT," + "phone TEXT," + "email TEXT," + "site TEXT," + "photo TEXT," + "search_ascii TEXT," + "product_count INTEGER,"  + "company_place_name TEXT,"  + "premium INTEGER DEFAULT 0,"  + "note INTEGER DEFAULT 0,"
					+ "PRIMARY KEY (_id,event_slug) )");
			database.execSQL("CREATE TABLE category (" + "_id INTEGER," + "event_slug TEXT," + "ext_id TEXT," + "name TEXT,"  + "parent INTEGER,"  + "info TEXT,"  + "color TEXT,"  + "login_option INTEGER,"
					+ "PRIMARY KEY (_id,event_slug) )");
			// The key includes mode and link, so one category can be related to many entities of
			// several kinds. The category list and filter queries join through this table by mode
			// = table name and link = entity _id.
			database.execSQL("CREATE TABLE categoryRelation (" + "_id INTEGER," + "event_slug TEXT," + "category_id INTEGER,"  + "link TEXT,"  + "mode TEXT,"
					+ "PRIMARY KEY (_id,mode,link,event_slug) )");
			// startdate and enddate hold epoch seconds: the overlap, date grouping and count
			// queries below compare them with milliseconds divided by 1000.
			database.execSQL("CREATE TABLE ongoing (" + "_id INTEGER," + "event_slug TEXT," + "ext_id TEXT," + "type TEXT," + "name TEXT," + "info TEXT," + "startdate INTEGER DEFAULT 0," + "enddate INTEGER DEFAULT 0," + "search_ascii TEXT," + "ongoing_place_name TEXT," + "slido TEXT," + "alarm INTEGER DEFAULT 0," + "company INTEGER, " + "place INTEGER,"
					+ "PRIMARY KEY (_id,event_slug) )");
			database.execSQL("CREATE TABLE person (" + "_id INTEGER," + "event_slug TEXT," + "ext_id TEXT," + "type TEXT," + "name TEXT," + "info TEXT," + "job_title TEXT, " + "headline TEXT, " + "phone TEXT, " + "premium INTEGER DEFAULT 0, " + "mail TEXT, " + "city TEXT, " + "state TEXT, " + "country TEXT, " + "team INTEGER DEFAULT 0, " + "credential_id TEXT, " + "company INTEGER, " + "company_name TEXT, " + "attending_start_time TEXT,"
					+ "attending_end_time TEXT," + "is_available_for_meeting TEXT," + "search_ascii TEXT," + "apid TEXT," + "photo TEXT," + "PRIMARY KEY (_id,event_slug) )");
			// Link table between sessions and people, scoped per event; retrievePersonByOnGoingId
			// and retrieveOnGoingsByPersonId join through it in opposite directions.
			database.execSQL("CREATE TABLE rel_ongoing_person (" + "ongoing_id INTEGER NOT NULL," + "person_id INTEGER NOT NULL," + "ongoing_type TEXT,"  + "event_slug TEXT," + "PRIMARY KEY (ongoing_id, person_id,event_slug) )");
			database.execSQL("CREATE TABLE place (" + "_id INTEGER," + "event_slug TEXT," + "ext_id TEXT," + "type TEXT," + "name TEXT," + "info TEXT," + "x INTEGER," + "y INTEGER," + "width INTEGER," + "height INTEGER," + "floor INTEGER," + "PRIMARY KEY (_id,event_slug) )");
			database.execSQL("CREATE TABLE rel_company_place (" + "company_id INTEGER NOT NULL," + "place_id INTEGER NOT NULL," + "event_slug TEXT," + "PRIMARY KEY (company_id, place_id,event_slug) ) ");
			database.execSQL("CREATE TABLE rel_person_place (" + "ongoing_id INTEGER NOT NULL," + "place_id INTEGER NOT NULL," + "event_slug TEXT," + "PRIMARY KEY (ongoing_id, place_id,event_slug) ) ");
			database.execSQL("CREATE TABLE rel_entry_place (" + "ongoing_id INTEGER NOT NULL," + "place_id INTEGER NOT NULL," + "event_slug TEXT," + "PRIMARY KEY (ongoing_id, place_id,event_slug) ) ");
			database.execSQL("CREATE TABLE rel_person_mail (" + "mail_id INTEGER NOT NULL," + "person_id INTEGER NOT NULL," + "event_slug TEXT," + "PRIMARY KEY (mail_id, person_id,event_slug) ) ");
			database.execSQL("CREATE TABLE advertisement (" + "_id INTEGER," + "event_slug TEXT," + "mode TEXT,"  + "link TEXT,"  + "photo TEXT,"  + "type TEXT,"
					+ "PRIMARY KEY (_id,event_slug) )");
			database.execSQL("CREATE TABLE product (" + "_id INTEGER," + "event_slug TEXT," + "ext_id TEXT," + "type TEXT," + "name TEXT," + "info TEXT," + "cod TEXT,"  + "brand TEXT,"  + "sort TEXT,"  + "product_place_name TEXT,"  + "premium INTEGER DEFAULT 0,"  + "search_ascii TEXT,"  + "ongoing INTEGER DEFAULT 0,"  + "place INTEGER DEFAULT 0,"  + "company INTEGER DEFAULT 0,"  + "person INTEGER DEFAULT 0,"
					+ "PRIMARY KEY (_id,event_slug) )");
			// Unlike the content tables, attachment has a local AUTOINCREMENT id and no composite
			// key. It points to its owner through mode (the owner's table name) plus link (the
			// owner's _id), and sync starts at 0.
			database.execSQL("CREATE TABLE attachment ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "event_slug TEXT,"
					+ "type TEXT,"
					+ "source TEXT,"
					+ "mode TEXT,"
					+ "link INTEGER NOT NULL,"
					+ "sync INTEGER DEFAULT 0)");
			// Notes are created on the device, so _id is a local AUTOINCREMENT key and ralf_id is
			// a separate column. sync and active are written from the Note model on each create or
			// update.
			database.execSQL("CREATE TABLE note (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "ralf_id INTEGER," + "event_slug TEXT," + "sync INTEGER DEFAULT 0," + "active INTEGER," + "pub_date INTEGER DEFAULT 0," + "type TEXT," + "name TEXT," + "info TEXT)");
			// Leads follow the same local-id pattern as notes. search_ascii is not filled from a
			// single field but derived by createContentValuesForLead from name, company, job title
			// and info.
			database.execSQL("CREATE TABLE lead (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "ralf_id INTEGER," + "event_slug TEXT," + "sync INTEGER DEFAULT 0," + "active INTEGER," + "credential_id TEXT," + "scanned_info TEXT," + "search_ascii TEXT," + "job_title TEXT," + "company_name TEXT," + "type TEXT," + "name TEXT," + "info TEXT," + "person_id INTEGER," + "from_person INTEGER," + "team INTEGER," + "phone TEXT," + "email TEXT," + "city TEXT, " + "state TEXT, " + "country TEXT, " + "credential_type TEXT," + "pub_date INTEGER DEFAULT 0)");
			// One row per note-to-entity link; createNoteRelations rebuilds all rows of a note
			// each time it is saved.
			database.execSQL("CREATE TABLE note_relation (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "event_slug TEXT," + "note_id INTEGER," + "mode TEXT," + "link TEXT)");
			database.execSQL("CREATE TABLE entry (" + "_id INTEGER," + "event_slug TEXT," + "name TEXT," + "info TEXT," + "type TEXT," + "mode TEXT," + "link TEXT," + "language TEXT," + "image TEXT," + "from_person INTEGER," + "pub_date INTEGER," + "pin_date INTEGER," + "premium INTEGER,"
					+ "PRIMARY KEY (_id,event_slug) )");
			database.execSQL("CREATE TABLE webview (" + "_id INTEGER," + "event_slug TEXT," + "type TEXT,"  + "name TEXT,"  + "info TEXT,"  + "icon TEXT,"  + "sort INTEGER,"  + "search_ascii TEXT,"  + "mode TEXT,"
					+ "PRIMARY KEY (_id,event_slug) )");
			// The key (mode, link, name, event_slug) allows one value per name per entity per
			// event, which is what retrieveMeta and retrieveResource rely on when they read only
			// the first row.
			database.execSQL("CREATE TABLE meta (" + "_id INTEGER," + "event_slug TEXT," + "type TEXT,"  + "name TEXT,"  + "info TEXT,"  + "sort INTEGER,"  + "mode TEXT,"  + "link TEXT, "
					+ "PRIMARY KEY (mode, link,name,event_slug) )");
			// parent links replies and meeting responses to their thread root; the thread list
			// queries keep only rows with parent = 0. updated_time is compared with the 'read'
			// bookmark value to decide whether a mail is unread.
			database.execSQL("CREATE TABLE mail (" + "_id INTEGER," + "event_slug TEXT," + "type TEXT," + "ext_id TEXT," + "name TEXT," + "info TEXT," + "createddate TEXT," + "startdate TEXT," + "enddate TEXT," + "local TEXT," + "from_person INTEGER DEFAULT 0," + "status INTEGER," + "parent INTEGER DEFAULT 0," + "alarm INTEGER DEFAULT 0," + "mandatory INTEGER DEFAULT 0," + "updated_time INTEGER DEFAULT 0,"
					+ "PRIMARY KEY (_id,event_slug) )");
			database.execSQL("CREATE TABLE menu (" + "_id INTEGER," + "event_slug TEXT," + "name TEXT,"  + "info TEXT,"  + "mode TEXT,"  + "link TEXT,"  + "type TEXT,"  + "icon TEXT,"  + "sort INTEGER,"  + "user_level INTEGER,"
					+ "PRIMARY KEY (_id,event_slug) )");
			database.execSQL("CREATE TABLE hyperlink (" + "_id INTEGER," + "event_slug TEXT," + "name TEXT,"  + "url TEXT,"  + "mode TEXT,"  + "link TEXT,"  + "icon TEXT,"
					+ "PRIMARY KEY (_id,event_slug) )");
			// A bookmark marks an entity through mode + link, and type tells the kinds apart:
			// favorite, rsvp, like, comment, rating, read, recommendation and others. temp_link
			// holds a local _id so leads and mails can be matched before a server id is known.
			database.execSQL("CREATE TABLE bookmark ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "event_slug TEXT,"
					+ "ext_id TEXT,"
					+ "ralf_id INTEGER DEFAULT 0,"
					+ "active INTEGER,"
					+ "name TEXT,"
					+ "info TEXT,"
					+ "type TEXT,"
					+ "value TEXT NOT NULL,"
					+ "last_update INTEGER,"
					+ "sync INTEGER DEFAULT 0,"
					+ "mode TEXT NOT NULL,"
					+ "link TEXT NOT NULL,"
					+ "pub_date INTEGER,"
					+ "from_person INTEGER,"
					+ "temp_link INTEGER DEFAULT 0)");
			// Cached counters keyed by (type, mode, link, event_slug); updateBookmarkCount's
			// CONFLICT_REPLACE insert relies on this key to overwrite rather than duplicate.
			database.execSQL("CREATE TABLE bookmark_count (" + "type TEXT," + "count INTEGER," + "mode TEXT," + "link TEXT," + "event_slug TEXT, "
					+ "PRIMARY KEY (type, mode, link, event_slug))");
			// start_time, end_time and pub_time are epoch seconds, compared with the current time
			// divided by 1000. user_level is a bit mask tested against User.getPremium().
			database.execSQL("CREATE TABLE subevent (" + "_id INTEGER," + "event_slug TEXT," + "ext_id TEXT," + "type TEXT," + "name TEXT," + "info TEXT," + "slug TEXT," + "timezone TEXT," + "start_time INTEGER," + "end_time INTEGER," + "pub_time INTEGER," + "address TEXT," + "search_ascii TEXT,"  + "custom_url TEXT,"  + "user_level INTEGER,"
					+ "restricted INTEGER," + "register_enable INTEGER,"
					+ "PRIMARY KEY (_id,event_slug) )");
			database.execSQL("CREATE TABLE question (" + "_id INTEGER," + "event_slug TEXT," + "ext_id TEXT," + "type TEXT," + "mode TEXT," + "link TEXT," + "info TEXT," + "pub_date INTEGER," + "status INTEGER," + "premium INTEGER," + "from_person INTEGER,"
					+ "PRIMARY KEY (_id,event_slug) )");
			database.execSQL("CREATE TABLE participant_agenda (" + "_id INTEGER," + "event_slug TEXT," + "id INTEGER," + "name TEXT," + "type TEXT," + "person_id INTEGER," + "startdate INTEGER," + "enddate INTEGER," + "recorddate INTEGER,"
					+ "PRIMARY KEY (_id,event_slug) )");
			// Block entries between people: from_person is the one who blocks and link is the
			// blocked person when mode is 'person'. The person, comment, question, mail and entry
			// queries exclude both directions.
			database.execSQL("CREATE TABLE blacklist (" + "_id INTEGER," + "event_slug TEXT," + "ralf_id INTEGER DEFAULT 0," + "mode TEXT," + "link TEXT," + "from_person INTEGER," + "sync INTEGER DEFAULT 0," + "active INTEGER,"
					+ "PRIMARY KEY (_id,event_slug) )");
		}
	}

	/**
	 * Private so that only getInstance constructs it. getWritableDatabase creates or upgrades the
	 * file on first use, which can be slow and can throw if the disk is unwritable.
	 */
	private AppgradeDatabase() {
		mSqliteDatabase = new DatabaseHelper().getWritableDatabase();
		// Write-ahead logging lets readers proceed while a writer is active; the
		// beginTransactionNonExclusive calls in the write helpers use this mode.
		AppgradeDatabase.mSqliteDatabase.enableWriteAheadLogging();
	}

	/**
	 * synchronized so that two threads calling at the same time cannot both see null and open two
	 * helpers over the same file.
	 */
	public static synchronized AppgradeDatabase getInstance() {
		if (sDatabase == null) {
			sDatabase = new AppgradeDatabase();
		}
		return sDatabase;
	}

	/**
	 * Shortcut that scopes the lookup to the current event slug.
	 */
	public long retrieveLastUpdateForType(String type) {
		return retrieveLastUpdateForType(type, AppgradeApplication.getCurrentEventSlug());
	}

	/**
	 * Returns 0L when no row exists for this (type, event), so callers treat a type that was never
	 * stored as "never updated".
	 */
	public long retrieveLastUpdateForType(String type, String event) {
		Cursor cursor = mSqliteDatabase.query("updateTable", new String[] {"lastUpdate"}, "type = ? AND event_slug = ?", new String[] {type, event}, null, null, null);

		long lastUpdate = 0L;
		if (cursor.moveToFirst()) lastUpdate = cursor.getLong(cursor.getColumnIndex("lastUpdate"));
		cursor.close();

		return lastUpdate;
	}

	/**
	 * Builds the visible menu for one menu type. A row is shown when its user_level is 0 or shares
	 * a bit with User.getPremium(); for example user_level 6 with premium 2 gives 6 & 2 = 2 and is
	 * shown, while premium 1 gives 0 and is hidden. Rows come back ordered by sort.
	 */
	public Cursor retrieveMenuByType(String type) {
		String menuUnifiedLogin = "";
		// When unified login is on and login is not disabled for the app's own slug, menu rows
		// linking to 'mail' and 'push' are hidden.
		if (ResourceManager.getFlag("event_unified_login_enable", AppgradeApplication.getAppEventSlug()) && !ResourceManager.getFlag("event_login_disable", AppgradeApplication.getAppEventSlug())) {
			menuUnifiedLogin = " AND link != 'mail' AND link != 'push' ";
		}

		String menuLoggedOut = "";
		// Logged-out users do not see the 'person_webview' entry.
		if (!User.isLoggedIn()) menuLoggedOut = " AND link != 'person_webview'";

		// retrieveMeta returns "" when no meta row exists, which counts here as matchmaking not
		// enabled.
		String meta_participant_matchmaking_enable = getInstance().retrieveMeta("person", User.getParticipantId(), "participant_matchmaking_enable");
		String menuLoggedOutMatchmaking = "";
		// The matchmaking entry is hidden only when the user is logged out and the participant
		// meta is not "1"; either condition alone keeps it.
		if (!User.isLoggedIn() && !meta_participant_matchmaking_enable.equals("1")) menuLoggedOutMatchmaking = " AND link != 'matchmaking'";

		String menuLeadRetrieved = "";
		// Team members (team id above 0) also get the row named lead_retrieved, whatever its
		// user_level, because this clause is added inside the parenthesised OR group.
		if (User.getTeamId() > 0) menuLeadRetrieved = " OR name = 'lead_retrieved'";

		// The extra clauses are appended after the closing parenthesis, so they are ANDed with the
		// whole level check. Only type and slug are bound as arguments.
		String query = "SELECT * FROM menu WHERE type = ? AND event_slug = ? AND (user_level = 0 " + " OR user_level & " + User.getPremium() + menuLeadRetrieved + ")" + menuUnifiedLogin + menuLoggedOut + menuLoggedOutMatchmaking
				+ " ORDER BY sort";
		return mSqliteDatabase.rawQuery(query, new String[] {type, AppgradeApplication.getCurrentEventSlug()});
	}

	/**
	 * The LEFT JOIN keeps menu rows that have no home_button_subtitle meta; their subtitle column
	 * is null. All meta conditions sit in the ON clause so they do not turn the join into an inner
	 * one.
	 */
	public Cursor retrieveHomeMenu() {
		String query = "SELECT menu.*, meta.info AS subtitle ";
		// meta.link is text and menu._id is an integer; SQLite's affinity rules convert the value
		// so the comparison matches stored ids.
		query += " FROM menu LEFT JOIN meta ON meta.link=menu._id AND meta.mode='menu' ";
		query += " AND meta.type='entity_meta' ";
		query += " AND meta.name='home_button_subtitle' ";
		query += " AND meta.event_slug=menu.event_slug ";
		query += " WHERE menu.type='home_menu' ";
		query += " AND menu.event_slug='" + AppgradeApplication.getCurrentEventSlug() + "' ";
		query += " ORDER BY sort";

		return mSqliteDatabase.rawQuery(query, null);
	}

	/**
	 * Returns every meta row for the entry whose name contains poll_option.
	 */
	public Cursor retrievePollOptionsByEntryId(long id) {

		String query = "SELECT * FROM meta WHERE mode = 'entry' AND link = " + id + " AND name LIKE '%poll_option%' AND event_slug='" + AppgradeApplication.getCurrentEventSlug() + "' ";

		// Orders by name as text, so poll_option_10 comes before poll_option_2.
		query += " ORDER BY name";

		return mSqliteDatabase.rawQuery(query, null);
	}

	/**
	 * COUNT(*) always yields exactly one row, so moveToFirst succeeds even when nothing matches
	 * and the count is then 0.
	 */
	public boolean hasMenuByMode(String mode) {

		String query = "SELECT COUNT(*) FROM menu WHERE mode = ? AND event_slug = ? ";

		Cursor cursor = mSqliteDatabase.rawQuery(query, new String[] {mode, AppgradeApplication.getCurrentEventSlug()});
		cursor.moveToFirst();
		boolean rowExists;

		if (cursor.getInt(0) > 0) {
			// Rows returned
			rowExists = true;
		} else {
			// Zero rows returned
			rowExists = false;
		}
		cursor.close();

		return rowExists;
	}

	/**
	 * Light projection for list display, sorted by name with the default BINARY collation, unlike
	 * the paged lists that use COLLATE LOCALIZED.
	 */
	public Cursor retrieveAllCompanies() {
		return mSqliteDatabase.query("company", new String[] {"_id", "name", "premium", "photo", "product_count"}, "event_slug = ?", new String[] {AppgradeApplication.getCurrentEventSlug()}, null, null,
				"name");
	}

	/**
	 * premium is stored as an integer; the column's integer affinity makes the quoted '1' compare
	 * equal to 1.
	 */
	public boolean hasAnyPremiumProduct() {
		String query = "SELECT COUNT(*) FROM product WHERE premium = '1' AND event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";
		Cursor cursor = mSqliteDatabase.rawQuery(query, null);
		cursor.moveToFirst();
		boolean hasPremium = cursor.getInt(0) > 0;
		cursor.close();
		return hasPremium;
	}

	public boolean hasAnyPremiumCompany() {
		String query = "SELECT COUNT(*) FROM company WHERE premium = '1' AND event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";
		Cursor cursor = mSqliteDatabase.rawQuery(query, null);
		cursor.moveToFirst();
		boolean hasPremium = cursor.getInt(0) > 0;
		cursor.close();
		return hasPremium;
	}

	/**
	 * table is used both as the joined entity table and as bookmark.mode, so the caller passes a
	 * table name such as 'person' or 'company' that is also the bookmark mode. Only recommendation
	 * bookmarks whose entity row exists with the given type are counted.
	 */
	public boolean hasAnyRecommendation(String table, String type) {
		String query = "SELECT COUNT(*) FROM bookmark INNER JOIN " + table + " ON ";
		query += " " + table + "._id = bookmark.link AND " + table + ".type='" + type + "' AND ";
		query += table + ".event_slug = bookmark.event_slug ";

		query += "WHERE bookmark.type = 'recommendation' AND bookmark.mode = '" + table + "' ";
		query += "AND bookmark.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

		Cursor cursor = mSqliteDatabase.rawQuery(query, null);
		cursor.moveToFirst();
		boolean hasRecommendations = cursor.getInt(0) > 0;
		cursor.close();
		return hasRecommendations;
	}

	/**
	 * Unlike most queries, this one takes the slug from the caller; the rows come back in storage
	 * order because no ORDER BY is given.
	 */
	public Cursor retrieveParticipantSchedule(long personId, String eventSlug) {
		return mSqliteDatabase.query("participant_agenda", new String[] {"_id", "name", "startdate", "enddate"}, "person_id = ? AND event_slug = ?",
				new String[] {String.valueOf(personId), eventSlug}, null, null, null);
	}

	/**
	 * Paged person list for one type and event. Each optional filter is a JOIN fragment: favorite
	 * and requireRecommendation switch their bookmark join from LEFT (only exposes a flag column)
	 * to INNER (keeps only matching people). memberType is appended raw after the type test and is
	 * the only place a ? can appear, so the search argument is bound there when search is
	 * non-empty.
	 */
	public Cursor retrieveAllPersonsByType(long offset, boolean showAll, String type, String eventSlug, String memberType, boolean favorite, boolean requireRecommendation, String categories, Interaction interaction, String search, boolean require_matchmaking) {

		// For a logged-in user this excludes people the user has blocked (the first SELECT) and
		// people who have blocked the user (the second SELECT); only active 'person' rows count.
		String blacklistQueryFilter = "";
		if (User.isLoggedIn()) {
			blacklistQueryFilter += " AND person._id NOT IN (SELECT blacklist.link FROM blacklist ";
			blacklistQueryFilter += "WHERE blacklist.event_slug = '" + eventSlug + "' ";
			blacklistQueryFilter += "AND blacklist.from_person = " + User.getParticipantId(eventSlug);
			blacklistQueryFilter += " AND blacklist.mode = 'person' AND blacklist.active = 1 UNION ";
			blacklistQueryFilter += " SELECT blacklist.from_person FROM blacklist ";
			blacklistQueryFilter += "WHERE blacklist.event_slug = '" + eventSlug + "' ";
			blacklistQueryFilter += "AND blacklist.mode = 'person' AND blacklist.link = " + User.getParticipantId(eventSlug);
			blacklistQueryFilter += " AND blacklist.active = 1)";
		}

		// categories is a comma-separated id list placed inside IN ( ). A person in several
		// selected categories yields several rows, which the GROUP BY further down folds back into
		// one.
		String categoryFilter = "";
		if (!TextUtils.isEmpty(categories)) {
			categoryFilter = " INNER JOIN categoryRelation ON categoryRelation.link=person._id AND categoryRelation.mode = 'person' AND categoryRelation.category_id IN ( " + categories + " ) ";
			categoryFilter += " AND categoryRelation.event_slug = person.event_slug ";
		}

		// When an interaction with a non-zero id is given, only people who have an active 'like'
		// bookmark on that entity remain, which lists who liked it.
		String likeFilter = "";
		if (interaction != null && interaction.getId() != 0L) likeFilter = " INNER JOIN bookmark ON bookmark.from_person=person._id AND bookmark.mode='" + interaction.getEntity() + "' AND bookmark.type='like' AND bookmark.link=" + interaction.getId() + " AND bookmark.active = 1 AND bookmark.event_slug = person.event_slug";

		// Aliases let the bookmark table be joined several times in one query, once per bookmark
		// type.
		String recommendation = "bookmarkrecommendation";
		String recommendationFilter = requireRecommendation ? " INNER JOIN " : " LEFT JOIN ";
		recommendationFilter += "bookmark AS " + recommendation + " ON ";
		recommendationFilter += " " + recommendation + ".link=person._id AND " + recommendation + ".mode='person' ";
		recommendationFilter += " AND " + recommendation + ".type = 'recommendation' ";
		recommendationFilter += "AND " + recommendation + ".active = 1 ";
		recommendationFilter += " AND " + recommendation + ".event_slug = person.event_slug";

		// The subquery pairs each person with mails of type 'match' they are linked to. With
		// require_matchmaking false it only fills the match column; the current participant is
		// never matched with themself.
		String matchmakingFilter = require_matchmaking ? " INNER JOIN " : " LEFT JOIN ";
		matchmakingFilter += "(";
		matchmakingFilter += "SELECT ";
		matchmakingFilter += "rel_person_mail.person_id, rel_person_mail.event_slug, rel_person_mail.mail_id ";
		matchmakingFilter += "FROM rel_person_mail ";
		matchmakingFilter += "INNER JOIN mail ON mail._id = rel_person_mail.mail_id ";
		matchmakingFilter += "AND mail.type = 'match'";
		matchmakingFilter += ") AS matchmaking ON ";
		matchmakingFilter += "matchmaking.person_id = person._id ";
		matchmakingFilter += "AND matchmaking.person_id != " + User.getParticipantId(eventSlug);
		matchmakingFilter += " AND matchmaking.event_slug = person.event_slug";

		String favoriteBookmark = "bookmarkfavorite";
		String favoriteFilter = favorite ? " INNER JOIN " : " LEFT JOIN ";
		favoriteFilter += "bookmark AS " + favoriteBookmark + " ON ";
		favoriteFilter += " " + favoriteBookmark + ".link = person._id AND " + favoriteBookmark + ".mode='person' ";
		favoriteFilter += " AND " + favoriteBookmark + ".type = 'favorite' ";
		favoriteFilter += "AND " + favoriteBookmark + ".active = 1 ";
		favoriteFilter += " AND " + favoriteBookmark + ".event_slug = person.event_slug";

		// Join order matters only for readability; every fragment carries its own ON conditions
		// tied to person.event_slug.
		String filters = categoryFilter + likeFilter + favoriteFilter + recommendationFilter + matchmakingFilter;

		String query = "SELECT person._id, person.name, person.photo, person.company_name, ";
		query += favoriteBookmark + ".active AS favorite, ";
		query += recommendation + ".active AS recommendation, ";
		query += "matchmaking.mail_id AS match ";

		query += "FROM person";
		query += filters;
		query += " WHERE person.type = '" + type + "' " + memberType;
		query += " AND person.name NOT NULL ";
		query += " AND person.name != '' ";
		query += " AND person.event_slug = '" + eventSlug + "'";

		query += blacklistQueryFilter;
		// Collapses the duplicate rows produced when a person matches several categories,
		// bookmarks or match mails; the non-aggregated columns then come from one of those rows.
		query += " GROUP BY person._id ";

		query += "ORDER BY person.name COLLATE LOCALIZED ASC";

		// Pages of 20: offset 0 gives rows 0 to 19, offset 2 gives rows 40 to 59. With showAll
		// true every row is returned.
		if (!showAll) query += " LIMIT 20 OFFSET " + (20L * offset);

		// The search term is wrapped in % for a substring LIKE, so "ann" matches "Joanna".
		if (!TextUtils.isEmpty(search)) {
			return mSqliteDatabase.rawQuery(query, new String[] {"%" + search + "%"});
		} else {
			return mSqliteDatabase.rawQuery(query, null);
		}
	}

	/**
	 * Unpaged variant scoped to the current event, with no blacklist filter. It also returns one
	 * coloured category per person. recommendationValue restricts the recommendation join to
	 * bookmark value 1 or 0; with requireRecommendation false that only changes the recommendation
	 * column.
	 */
	public Cursor retrieveAllPersonsByType(String type, String memberType, boolean favorite, boolean requireRecommendation, String categories, Interaction interaction, String search, boolean recommendationValue) {
		String categoryFilter = "";
		if (!TextUtils.isEmpty(categories)) {
			categoryFilter = " INNER JOIN categoryRelation ON categoryRelation.link=person._id AND categoryRelation.mode = 'person' AND categoryRelation.category_id IN ( " + categories + " ) ";
			categoryFilter += " AND categoryRelation.event_slug = person.event_slug ";
		}

		// Subquery of category name and colour per related entity, limited to categories with a
		// non-empty colour, so uncoloured categories never show up as a badge.
		String categoryTable = " LEFT JOIN ( SELECT category.name,category.color,categoryRelation2.mode,categoryRelation2.link,categoryRelation2.event_slug FROM category AS category INNER JOIN categoryRelation AS categoryRelation2 ON "
				+ "category._id = categoryRelation2.category_id AND category.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "' WHERE category.color NOT NULL  AND category.color!= '') AS personCategoryRelation";

		String category_relation = "personCategoryRelation";

		String categorySelect = " ON  " + category_relation + ".mode = 'person' AND ";
		categorySelect += category_relation + ".link = person._id AND ";
		categorySelect += category_relation + ".event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

		String categoryTableFilter = categoryTable + categorySelect;

		String likeFilter = "";
		if (interaction != null && interaction.getId() != 0L) likeFilter = " INNER JOIN bookmark ON bookmark.from_person=person._id AND bookmark.mode='" + interaction.getEntity() + "' AND bookmark.type='like' AND bookmark.link=" + interaction.getId() + " AND bookmark.active = 1 AND bookmark.event_slug = person.event_slug";

		String recommendation = "bookmarkrecommendation";
		String recommendationFilter = requireRecommendation ? " INNER JOIN " : " LEFT JOIN ";
		recommendationFilter += "bookmark AS " + recommendation + " ON ";
		recommendationFilter += " " + recommendation + ".link=person._id AND " + recommendation + ".mode='person' ";
		recommendationFilter += " AND " + recommendation + ".type = 'recommendation' ";
		recommendationFilter += "AND " + recommendation + ".active = 1 ";

		// Placed in the ON clause, so with a LEFT JOIN a non-matching value yields a null
		// recommendation column rather than dropping the person.
		if (recommendationValue) {
			recommendationFilter += " AND " + recommendation + ".value = 1 ";
		} else {
			recommendationFilter += " AND " + recommendation + ".value = 0 ";
		}

		recommendationFilter += " AND " + recommendation + ".event_slug = person.event_slug";

		String favoriteBookmark = "bookmarkfavorite";
		String favoriteFilter = favorite ? " INNER JOIN " : " LEFT JOIN ";
		favoriteFilter += "bookmark AS " + favoriteBookmark + " ON ";
		favoriteFilter += " " + favoriteBookmark + ".link = person._id AND " + favoriteBookmark + ".mode='person' ";
		favoriteFilter += " AND " + favoriteBookmark + ".type = 'favorite' ";
		favoriteFilter += "AND " + favoriteBookmark + ".active = 1 ";
		favoriteFilter += " AND " + favoriteBookmark + ".event_slug = person.event_slug";

		// categoryTableFilter is appended after these joins; its ON clause is independent of them.
		String filters = categoryFilter + likeFilter + favoriteFilter + recommendationFilter;

		String query = "SELECT person.*, " + favoriteBookmark + ".active AS favorite, " + recommendation + ".active AS recommendation, " + category_relation + ".name AS category_name, " + category_relation + ".color"
				+ " AS category_color FROM person";
		query += filters;
		query += categoryTableFilter;
		query += " WHERE person.type = '" + type + "' " + memberType;
		query += " AND person.name NOT NULL ";
		query += " AND person.name != '' ";
		query += " AND person.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";
		query += " GROUP BY person._id ";

		query += "ORDER BY person.name COLLATE LOCALIZED ASC";

		if (!TextUtils.isEmpty(search)) {
			return mSqliteDatabase.rawQuery(query, new String[] {"%" + search + "%"});
		} else {
			return mSqliteDatabase.rawQuery(query, null);
		}
	}

	/**
	 * Counts leads of a type for the user's team. A rating bookmark is attached either through
	 * temp_link (the lead's local _id) or through link = ralf_id, where the link != '0' guard
	 * stops rows with a 0 link from matching every lead without a server id.
	 */
	public int retrieveCountLeadsByType(String type, String memberType, String search, long from_person) {

		String leads_count = "lead_count";
		String person_filter = "";
		// from_person 0 means all team members; any other value narrows the count to leads
		// captured by that person.
		if (from_person != 0) person_filter = " AND lead.from_person = " + from_person;

		String query = "SELECT COUNT(*) as " + leads_count + " ";

		// The join conditions all sit in ON, so a lead without a rating is still counted with null
		// bookmark columns.
		query += " FROM lead LEFT JOIN bookmark ON (bookmark.temp_link=lead._id OR ( bookmark.link=lead.ralf_id AND bookmark.link!='0')) ";
		query += " AND bookmark.mode='lead' ";
		query += " AND bookmark.type = 'rating' AND bookmark.active =1 ";
		query += " AND bookmark.event_slug = lead.event_slug";

		query += " WHERE lead.type = '" + type + "' " + memberType;
		query += " AND lead.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";
		query += " AND lead.team = " + User.getTeamId() + person_filter;

		Cursor cursor;
		if (!TextUtils.isEmpty(search)) {
			cursor = mSqliteDatabase.rawQuery(query, new String[] {"%" + search + "%"});
		} else {
			cursor = mSqliteDatabase.rawQuery(query, null);
		}

		// COUNT(*) returns one row even when nothing matches, so the column read gives 0 rather
		// than failing.
		cursor.moveToFirst();
		int count = cursor.getInt(cursor.getColumnIndex(leads_count));
		cursor.close();
		return count;
	}

	/**
	 * Paged lead list with the newest rating and first attachment per lead. sort is inserted raw
	 * as the primary ORDER BY expression, and lead.name is only the tie-breaker.
	 */
	public Cursor retrieveAllLeadsByType(long offset, String type, String memberType, String search, String sort, long from_person) {

		String person_filter = "";
		if (from_person != 0) person_filter = " AND lead.from_person = " + from_person;

		String query = "SELECT lead.*, ";
		query += "attachment.source, ";
		query += "bookmark.active AS bookmark_active, ";
		query += "bookmark.value AS bookmark_rating, ";
		query += "bookmark.info AS bookmark_comment ";

		query += "FROM lead LEFT JOIN bookmark ON (bookmark.temp_link=lead._id OR ( bookmark.link=lead.ralf_id AND bookmark.link!='0')) ";
		query += "AND bookmark.mode='lead' ";
		query += "AND bookmark.type = 'rating' AND bookmark.active =1 ";
		query += "AND bookmark.event_slug = lead.event_slug ";
		query += "LEFT JOIN attachment ON ";
		query += "attachment.link = lead._id ";
		query += "AND attachment.mode = 'lead' AND attachment.event_slug = lead.event_slug";

		query += " WHERE lead.type = '" + type + "' " + memberType;
		query += " AND lead.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";
		query += " AND lead.team = " + User.getTeamId() + person_filter;
		query += " GROUP BY lead._id ";

		// Same page size as the other lists: offset 1 skips the first 20 leads.
		query += "ORDER BY " + sort + ", lead.name COLLATE LOCALIZED ASC LIMIT 20 OFFSET " + (offset * 20L);

		if (!TextUtils.isEmpty(search)) {
			return mSqliteDatabase.rawQuery(query, new String[] {"%" + search + "%"});
		} else {
			return mSqliteDatabase.rawQuery(query, null);
		}
	}

	/**
	 * Lists members of the user's team, each with a correlated count of their active leads of the
	 * given type.
	 */
	public Cursor retrieveLeadTeam(String type, String memberType, String search) {
		String lead_count = "lead_count";

		// The person.team != 0 test makes the result empty for a user whose team id is 0, instead
		// of listing everyone without a team.
		String query = "SELECT person.*,(SELECT COUNT(*) FROM lead WHERE from_person = person._id AND type = '" + type + "' AND active = 1) as " + lead_count + " FROM person WHERE person.team = " + User.getTeamId() + " AND person.team != 0 " + "AND person.event_slug = '"
				+ AppgradeApplication.getCurrentEventSlug() + "'" + memberType + " ORDER BY person.name COLLATE LOCALIZED ASC ";

		if (!TextUtils.isEmpty(search)) {
			return mSqliteDatabase.rawQuery(query, new String[] {"%" + search + "%"});
		} else {
			return mSqliteDatabase.rawQuery(query, null);
		}
	}

	/**
	 * Team roster without lead counts or filters, sorted by localized name.
	 */
	public Cursor retrieveLeadTeam() {
		String query = "SELECT person.* FROM person WHERE person.team = " + User.getTeamId() + " AND person.team != 0 " + "AND person.event_slug = '"
				+ AppgradeApplication.getCurrentEventSlug() + "' ORDER BY person.name COLLATE LOCALIZED ASC ";
		return mSqliteDatabase.rawQuery(query, null);
	}

	/**
	 * Total of active leads of the type for the whole team in the current event.
	 */
	public int retrieveTotalLeadsGeneratedByTeam(String type) {

		String lead_count = "lead_count";

		String query = "SELECT COUNT(*) as " + lead_count + " ";

		query += "FROM lead WHERE lead.team = " + User.getTeamId() + " ";
		query += "AND lead.type='" + type + "' ";
		query += "AND lead.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "' ";
		query += "AND lead.active = 1";

		Cursor cursor = mSqliteDatabase.rawQuery(query, null);

		cursor.moveToFirst();
		int count = cursor.getInt(cursor.getColumnIndex(lead_count));
		cursor.close();
		return count;
	}

	/**
	 * Returns one row per active retrieved lead with its rating value, or null when unrated, for
	 * the caller to tally by quality. The subquery is sorted newest first.
	 */
	public Cursor retrieveLeadsCountByQuality() {

		String quality_bookmark = "reversed_bookmark";

		String query = "SELECT DISTINCT(lead._id), " + quality_bookmark + ".value as value ";

		// Here the link != '0' test wraps both alternatives, so a rating whose link is 0 is not
		// joined even when its temp_link matches the lead.
		query += " FROM lead " + " LEFT JOIN (SELECT * FROM bookmark WHERE type = 'rating' AND mode='lead' " + " AND bookmark.active =1 AND bookmark.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "' ORDER BY bookmark.last_update DESC, bookmark.pub_date DESC ) "
				+ quality_bookmark + " ON ((" + quality_bookmark + ".temp_link=lead._id OR " + quality_bookmark + ".link=lead.ralf_id)" + " AND " + quality_bookmark + ".link!='0') ";

		query += "WHERE lead.team = " + User.getTeamId() + " AND lead.type = 'lead_retrieved' AND lead.active = 1";
		query += " AND lead.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

		return mSqliteDatabase.rawQuery(query, null);
	}

	/**
	 * Counts active retrieved leads per day between startdate and enddate in epoch seconds, both
	 * ends inclusive.
	 */
	public Cursor retrieveLeadsCountByDay(long startdate, long enddate) {

		// date(..., 'unixepoch') without 'localtime' groups by UTC day. timestamp is the pub_date
		// of one lead in that group, not the day's start.
		String query = "SELECT COUNT(*) as lead_count_by_date, date (lead.pub_date, 'unixepoch') as lead_date, lead.pub_date as timestamp ";

		query += "FROM lead WHERE lead.team = " + User.getTeamId() + " ";
		query += "AND lead.type = 'lead_retrieved' AND lead.active = 1 AND lead.pub_date>=" + startdate + " AND lead.pub_date<=" + enddate;
		query += " AND lead.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "' ";
		query += "GROUP BY lead_date ORDER BY lead_date ASC ";

		return mSqliteDatabase.rawQuery(query, null);
	}

	/**
	 * The id is concatenated and the slug bound; returns at most one row because of the (_id,
	 * event_slug) key semantics of leads created locally.
	 */
	public Cursor retrieveLeadById(long leadId, String eventSlug) {
		String query = "SELECT * FROM lead ";
		query += "WHERE _id = " + leadId + " AND ";
		query += "  event_slug = ?";
		return mSqliteDatabase.rawQuery(query, new String[] {eventSlug});
	}

	/**
	 * For a String argument String.valueOf returns the same text, or "null" for a null id. Only
	 * active leads of the user's team in the current event match.
	 */
	public Cursor retrieveLeadByCredentialId(String id) {
		String query = "SELECT _id";
		query += " FROM lead ";
		query += "WHERE credential_id = ? AND team = " + User.getTeamId() + " AND active = 1 AND event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "' ";
		return mSqliteDatabase.rawQuery(query, new String[] {String.valueOf(id)});
	}

	/**
	 * True when the entity has at least one attachment still flagged sync = 0 in the current
	 * event.
	 */
	public boolean entityHasAttachmentNotSynced(String mode, long link) {
		String query = "SELECT COUNT(*) FROM attachment WHERE link = " + link + " AND mode = '" + mode + "' AND sync = 0 AND event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

		Cursor cursor = mSqliteDatabase.rawQuery(query, null);
		cursor.moveToFirst();
		boolean notSynced;

		if (cursor.getInt(0) > 0) {
			// Rows returned
			notSynced = true;
		} else {
			// Zero rows returned
			notSynced = false;
		}
		cursor.close();

		return notSynced;
	}

	/**
	 * Lookup of scanned or typed credential ids within the current event only.
	 */
	public Cursor retrievePersonByCredentialId(String id) {
		String query = "SELECT * FROM person WHERE credential_id = ? ";
		query += " AND   event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";
		return mSqliteDatabase.rawQuery(query, new String[] {String.valueOf(id)});
	}

	/**
	 * Returns only the columns needed to decide a login path: id, team and person type.
	 */
	public Cursor retrievePersonByEmail(String email) {
		String query = "SELECT _id,team,type FROM person WHERE mail = ? AND event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";
		return mSqliteDatabase.rawQuery(query, new String[] {String.valueOf(email)});
	}

	/**
	 * Subevents of the given type in eventSlug with their image attachment. With favorite true
	 * only those with an active 'accessed' bookmark are kept.
	 */
	public Cursor retrieveAllSubeventByType(String type, String memberType, boolean favorite, String categories, String search, String eventSlug) {

		String categoryFilter = "";
		if (!TextUtils.isEmpty(categories)) {
			categoryFilter = " INNER JOIN categoryRelation ON ";
			categoryFilter += " categoryRelation.link=subevent._id AND categoryRelation.mode = 'subevent' ";
			categoryFilter += "AND categoryRelation.category_id IN ( " + categories + " ) ";
			categoryFilter += " AND categoryRelation.event_slug = '" + eventSlug + "'";
		}

		String favoriteFilter = "";
		if (favorite) {
			favoriteFilter = " INNER JOIN bookmark ON ";
			favoriteFilter += " bookmark.link=subevent._id AND bookmark.mode='subevent' ";

			favoriteFilter += " AND bookmark.type = 'accessed' ";
			favoriteFilter += "AND bookmark.active = 1 ";
			favoriteFilter += " AND bookmark.event_slug = '" + eventSlug + "'";
		}

		String attachmentFilter = " LEFT JOIN attachment ON ";
		attachmentFilter += " attachment.link = subevent._id AND attachment.type = 'image' AND attachment.mode = 'subevent' AND attachment.event_slug = '" + eventSlug + "'";

		String query = "SELECT subevent.*, attachment.source FROM subevent";
		query += categoryFilter + favoriteFilter + attachmentFilter;
		query += " WHERE subevent.type = '" + type + "' " + memberType;
		query += " AND subevent.event_slug = '" + eventSlug + "'";
		// Unpublished subevents (pub_time in the future) are hidden in the normal list but not in
		// the favorite list. Milliseconds are divided by 1000 to match the stored seconds.
		if (!favorite) query += " AND subevent.pub_time < " + Calendar.getInstance().getTimeInMillis() / 1000l;
		// Same user_level bit test as the menus: level 0 is public, otherwise at least one bit
		// must match the user's premium mask.
		query += " AND (subevent.user_level = 0 " + " OR subevent.user_level & " + User.getPremium() + ")";
		query += " GROUP BY subevent._id";
		query += " ORDER BY subevent.start_time ASC, subevent.name ASC";

		if (!TextUtils.isEmpty(search)) {
			return mSqliteDatabase.rawQuery(query, new String[] {"%" + search + "%"});
		} else {
			return mSqliteDatabase.rawQuery(query, null);
		}
	}

	/**
	 * With favorite true the INNER JOIN keeps subevents that have an active 'accessed' bookmark.
	 * With favorite false the LEFT JOIN plus "bookmark.type IS NULL" keeps only subevents with no
	 * such bookmark, so the two calls split the list between them.
	 */
	public Cursor retrieveSubeventsBySearchOnContainer(String type, String memberType, boolean favorite, String search, String eventSlug) {

		String favoriteFilter = "";
		String whereCondition = "";

		if (favorite) {
			favoriteFilter = " INNER JOIN bookmark ON ";
		} else {
			// The type, active and slug conditions stay in ON, so a subevent whose only bookmark
			// is of another type still counts as not accessed.
			favoriteFilter = " LEFT JOIN bookmark ON";
			whereCondition = " AND bookmark.type IS NULL ";
		}

		favoriteFilter += " bookmark.link=subevent._id AND bookmark.mode='subevent' ";

		favoriteFilter += " AND bookmark.type = 'accessed' ";
		favoriteFilter += "AND bookmark.active = 1 ";
		favoriteFilter += " AND bookmark.event_slug = '" + eventSlug + "'";

		String attachmentFilter = " LEFT JOIN attachment ON ";
		attachmentFilter += " attachment.link = subevent._id AND attachment.type = 'image' AND attachment.mode = 'subevent' AND attachment.event_slug = '" + eventSlug + "'";

		String query = "SELECT subevent.*, attachment.source FROM subevent";
		query += favoriteFilter + attachmentFilter;
		query += " WHERE subevent.type = '" + type + "' " + memberType;
		query += " AND subevent.event_slug = '" + eventSlug + "'";
		if (!favorite) query += " AND subevent.pub_time < " + Calendar.getInstance().getTimeInMillis() / 1000l;
		query += whereCondition + " AND (subevent.user_level = 0 " + "OR subevent.user_level & " + User.getPremium() + ")";
		query += " GROUP BY subevent._id";
		query += " ORDER BY subevent.start_time ASC, subevent.name ASC";

		if (!TextUtils.isEmpty(search)) {
			return mSqliteDatabase.rawQuery(query, new String[] {"%" + search + "%"});
		} else {
			return mSqliteDatabase.rawQuery(query, null);
		}
	}

	/**
	 * Static, so it reads the shared handle directly and needs getInstance to have run first. True
	 * only when the current participant has an active 'accessed' bookmark with value 1 on this
	 * subevent.
	 */
	public static boolean subeventWasAccessed(long id, String eventSlug) {
		String query = "SELECT subevent.*, bookmark.value FROM subevent ";
		query += "INNER JOIN bookmark ON ";
		query += "bookmark.link=subevent._id AND bookmark.link=" + id;
		query += " AND bookmark.mode='subevent' ";
		query += "AND bookmark.type = 'accessed' ";
		query += "AND bookmark.from_person = " + User.getParticipantId(eventSlug) + " ";
		query += "AND bookmark.active = 1 ";
		query += "AND bookmark.value = 1 ";
		query += " AND bookmark.event_slug = '" + eventSlug + "'";
		Cursor cursor = mSqliteDatabase.rawQuery(query, null);

		boolean rowExists;

		// getCount forces the query to run; any row means access was recorded.
		if (cursor.getCount() > 0) {
			// Rows returned
			rowExists = true;

		} else {
			// Zero rows returned
			rowExists = false;
		}
		cursor.close();

		return rowExists;
	}

	//Query from subevents table and subevent events coming from main event slug
	public Cursor retrieveAllFutureSubeventsByType(String type, String search) {
		String query = "SELECT subevent.* ";
		query += " FROM subevent WHERE subevent.type = '" + type + "' ";
		query += " AND subevent.end_time > " + Calendar.getInstance().getTimeInMillis() / 1000l;
		// Rows are stored under the parent's slug, which is why this uses ResourceManager instead
		// of the current slug.
		query += " AND subevent.event_slug = '" + ResourceManager.getString("event_parent", AppgradeApplication.getCurrentEventSlug()) + "'";
		query += " AND subevent.slug != '" + AppgradeApplication.getCurrentEventSlug() + "'";
		query += " AND subevent.pub_time < " + Calendar.getInstance().getTimeInMillis() / 1000l;
		query += " AND (subevent.user_level = 0 " + " OR subevent.user_level & " + User.getPremium() + ")";
		query += " GROUP BY subevent._id";
		query += " ORDER BY subevent.start_time ASC, subevent.name ASC";

		if (!TextUtils.isEmpty(search)) {
			return mSqliteDatabase.rawQuery(query, new String[] {"%" + search + "%"});
		} else {
			return mSqliteDatabase.rawQuery(query, null);
		}
	}

	/**
	 * True when the current event has a published subevent of the type whose end_time has passed.
	 */
	public boolean hasAnyPastSubeventByType(String type) {
		String query = "SELECT subevent.* ";
		query += " FROM subevent WHERE subevent.type = ? ";
		query += " AND subevent.event_slug = ? ";
		query += " AND subevent.pub_time < " + Calendar.getInstance().getTimeInMillis() / 1000l;
		query += " AND subevent.end_time < " + Calendar.getInstance().getTimeInMillis() / 1000l;
		Cursor cursor = mSqliteDatabase.rawQuery(query, new String[] {type, AppgradeApplication.getCurrentEventSlug()});

		boolean rowExists;

		if (cursor.getCount() > 0) {
			// Rows returned
			rowExists = true;

		} else {
			// Zero rows returned
			rowExists = false;
		}
		cursor.close();

		return rowExists;
	}

	/**
	 * Checks whether another session the user has RSVP'd overlaps the given time range. startdate
	 * and enddate arrive in milliseconds and are converted to the stored seconds.
	 */
	public boolean hasAnyOnGoingConflict(long ongoingId, long startdate, long enddate) {
		String bookmarkEventSlug = AppgradeApplication.getCurrentEventSlug();
		String ongoingEventSlug = AppgradeApplication.getCurrentEventSlug();

		// Integer division truncates, so 5400999 ms becomes 5400 s.
		startdate /= 1000l;
		enddate /= 1000l;

		String query = "SELECT ongoing._id ";
		query += "FROM ongoing INNER JOIN bookmark ON ";
		query += "bookmark.mode = 'ongoing' ";
		query += "AND bookmark.link = ongoing._id ";
		query += "AND bookmark.type = 'rsvp' ";
		query += "AND bookmark.event_slug = '" + bookmarkEventSlug + "' ";
		query += "AND bookmark.active = 1 ";
		query += " WHERE ongoing.event_slug = '" + ongoingEventSlug + "' ";
		query += "AND ongoing._id != '" + ongoingId + "' ";
		// Overlap test with exclusive ends. With existing 3600 to 7200 and a candidate 5400 to
		// 9000, the second clause matches (7200 lies inside) and a conflict is reported.
		// Back-to-back ranges do not conflict: existing 0 to 3600 against 3600 to 7200 fails all
		// three clauses. A session that fully covers the candidate matches the third clause.
		query += "AND ((ongoing.startdate > " + startdate + " AND ongoing.startdate < " + enddate + ") OR ";
		query += "(ongoing.enddate > " + startdate + " AND ongoing.enddate < " + enddate + ") OR ";
		query += "(ongoing.startdate <= " + startdate + " AND ongoing.enddate >= " + enddate + "))";
		Cursor cursor = mSqliteDatabase.rawQuery(query, null);
		boolean rowExists = cursor.getCount() > 0;
		cursor.close();

		return rowExists;
	}

	/**
	 * Paged company list for the current event. type is placed raw inside IN ( ), so the caller
	 * passes a comma-separated list of quoted types. note_relation_link exposes whether the user
	 * attached a note, and the visited bookmark is only a flag column.
	 */
	public Cursor retrieveAllCompaniesByType(long offset, String type, String memberType, boolean favorite, boolean requireRecommendation, String categories, String search) {

		String categoryFilter = "";
		if (!TextUtils.isEmpty(categories)) {
			categoryFilter = " INNER JOIN categoryRelation ON ";
			categoryFilter += " categoryRelation.link=company._id AND categoryRelation.mode= 'company' ";
			categoryFilter += "AND categoryRelation.category_id IN ( " + categories + " ) ";
			categoryFilter += " AND categoryRelation.event_slug = company.event_slug";
		}

		String categoryTable = " LEFT JOIN ( SELECT category.name,category.color,categoryRelation2.mode,categoryRelation2.link,categoryRelation2.event_slug FROM category AS category INNER JOIN categoryRelation AS categoryRelation2 ON "
				+ "category._id = categoryRelation2.category_id AND category.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "' WHERE category.color NOT NULL  AND category.color!= '') AS companyCategoryRelation";

		String category_relation = "companyCategoryRelation";

		String categorySelect = " ON  " + category_relation + ".mode = 'company' AND ";
		categorySelect += category_relation + ".link = company._id AND ";
		categorySelect += category_relation + ".event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

		String categoryTableFilter = categoryTable + categorySelect;

		String recommendation = "bookmarkrecommendation";
		String recommendationFilter = requireRecommendation ? " INNER JOIN " : " LEFT JOIN ";
		recommendationFilter += "bookmark AS " + recommendation + " ON ";
		recommendationFilter += " " + recommendation + ".link=company._id AND " + recommendation + ".mode='company' ";
		recommendationFilter += " AND " + recommendation + ".type = 'recommendation' ";
		recommendationFilter += "AND " + recommendation + ".active = 1 ";
		recommendationFilter += " AND " + recommendation + ".event_slug = company.event_slug";

		String favoriteBookmark = "bookmarkfavorite";
		String favoriteFilter = favorite ? " INNER JOIN " : " LEFT JOIN ";
		favoriteFilter += "bookmark AS " + favoriteBookmark + " ON ";
		favoriteFilter += " " + favoriteBookmark + ".link=company._id AND " + favoriteBookmark + ".mode='company' ";
		favoriteFilter += " AND " + favoriteBookmark + ".type = 'favorite' ";
		favoriteFilter += "AND " + favoriteBookmark + ".active = 1 ";
		favoriteFilter += " AND " + favoriteBookmark + ".event_slug = company.event_slug";

		String bookmark = "bookmarkvisited";
		String favoriteVisitedFilter = " LEFT JOIN ";
		favoriteVisitedFilter += "bookmark AS " + bookmark + " ON ";
		favoriteVisitedFilter += " " + bookmark + ".link=company._id AND " + bookmark + ".mode='company' ";
		favoriteVisitedFilter += " AND " + bookmark + ".type = 'visited' ";
		favoriteVisitedFilter += "AND " + bookmark + ".active = 1 ";
		favoriteVisitedFilter += " AND " + bookmark + ".event_slug = company.event_slug";

		String noteTable = "note_relation";
		String noteFilter = " LEFT JOIN ";
		noteFilter += noteTable + " ON ";
		noteFilter += " " + noteTable + ".link=company._id AND " + noteTable + ".mode ='company' ";
		noteFilter += " AND " + noteTable + ".event_slug = company.event_slug";

		String filters = categoryFilter + noteFilter + favoriteFilter + favoriteVisitedFilter + recommendationFilter;

		String query = "SELECT company.*, note_relation.link AS note_relation_link, " + favoriteBookmark + ".active AS favorite, " + bookmark + ".active AS visited, " + recommendation + ".active AS recommendation, " + category_relation + "."
				+ "name AS category_name, " + category_relation + ".color AS category_color FROM company";
		query += filters;
		query += categoryTableFilter;
		// memberType follows the closing parenthesis directly, so it must begin with a space and
		// AND if non-empty.
		query += " WHERE company.type IN (" + type + ")" + memberType;
		query += " AND company.name NOT NULL ";
		query += " AND company.name!= '' ";
		query += " AND company.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";
		query += " GROUP BY company._id ";

		query += "ORDER BY company.name COLLATE LOCALIZED ASC LIMIT 20 OFFSET " + (20L * offset);

		if (!TextUtils.isEmpty(search)) {
			return mSqliteDatabase.rawQuery(query, new String[] {"%" + search + "%"});
		} else {
			return mSqliteDatabase.rawQuery(query, null);
		}
	}

	/**
	 * Place ids of stands belonging to favourited companies, scoped through the place slug. There
	 * is no GROUP BY, so a place may appear more than once.
	 */
	public Cursor retrieveAllFavoriteCompaniesWithPlace() {
		String query = "SELECT place._id ";
		query += "FROM place ";
		query += "INNER JOIN rel_company_place ON ";
		query += "rel_company_place.place_id=place._id AND rel_company_place.event_slug = place.event_slug ";
		query += "INNER JOIN bookmark ON ";
		query += "bookmark.link=rel_company_place.company_id AND bookmark.mode = 'company' ";
		query += "AND bookmark.type = 'favorite' ";
		query += "AND bookmark.active = 1 ";
		query += "AND bookmark.event_slug = place.event_slug ";
		query += "WHERE place.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";
		return mSqliteDatabase.rawQuery(query, null);
	}

	/**
	 * Same as the favourite version but for 'visited' bookmarks.
	 */
	public Cursor retrieveAllVisitedCompaniesWithPlace() {
		String query = "SELECT place._id ";
		query += "FROM place ";
		query += "INNER JOIN rel_company_place ON ";
		query += "rel_company_place.place_id=place._id AND rel_company_place.event_slug = place.event_slug ";
		query += "INNER JOIN bookmark ON ";
		query += "bookmark.link=rel_company_place.company_id AND bookmark.mode = 'company' ";
		query += "AND bookmark.type = 'visited' ";
		query += "AND bookmark.active = 1 ";
		query += "AND bookmark.event_slug = place.event_slug ";
		query += "WHERE place.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";
		return mSqliteDatabase.rawQuery(query, null);
	}

	public Cursor retrieveCompanyById(long id) {
		return retrieveCompanyById(id, AppgradeApplication.getCurrentEventSlug());
	}

	/**
	 * LEFT JOINs keep a company that has no stand, with null place columns; a company with several
	 * stands returns one row per stand.
	 */
	public Cursor retrieveCompanyById(long id, String eventSlug) {

		String query = "SELECT company.*, place.name AS place_name, place._id AS place__id FROM company ";
		query += "LEFT JOIN rel_company_place ON rel_company_place.company_id=company._id AND rel_company_place.event_slug = company.event_slug ";
		query += "LEFT JOIN place ON place._id=rel_company_place.place_id AND place.event_slug = company.event_slug ";
		query += "WHERE company._id= ? ";
		query += "AND company.event_slug = '" + eventSlug + "'";
		return mSqliteDatabase.rawQuery(query, new String[] {String.valueOf(id)});
	}

	/**
	 * The id is quoted as text in the SQL; SQLite converts it against the link column's stored
	 * type.
	 */
	public Cursor retrieveBookmarkByEntityId(Entity entity, String eventSlug) {
		String query = "SELECT * FROM bookmark WHERE link='" + entity.getId() + "' AND mode=? AND active = 1 AND event_slug = ?";

		return mSqliteDatabase.rawQuery(query, new String[] {String.valueOf(entity.getEntity()), eventSlug});
	}

	public Cursor retrieveBookmarkByAsyncEntityId(AsyncEntity entity) {
		return retrieveBookmarkByAsyncEntityId(entity, AppgradeApplication.getCurrentEventSlug());
	}

	/**
	 * Matches bookmarks of an entity that may exist only locally: temp_link against the local id
	 * or link against the server id. The link != '0' guard keeps an entity without a server id
	 * from matching every bookmark whose link is 0.
	 */
	public Cursor retrieveBookmarkByAsyncEntityId(AsyncEntity entity, String eventSlug) {
		String query = "SELECT * FROM bookmark WHERE (temp_link=" + entity.getId() + " OR (link='" + entity.getRalfId() + "' AND link!='0')) AND mode='" + entity.getEntity() + "' AND active = 1 AND event_slug = '" + eventSlug + "'";

		return mSqliteDatabase.rawQuery(query, null);
	}

	/**
	 * Active comments on the interaction with author name and photo, oldest first. The INNER JOIN
	 * drops comments whose author has no person row in that event.
	 */
	public Cursor retrieveCommentsByEntityId(Interaction interaction) {
		String query = "SELECT bookmark.*,person.name AS person_name,person.photo AS person_photo FROM bookmark ";
		query += "INNER JOIN person ON person._id=bookmark.from_person AND person.event_slug = bookmark.event_slug ";
		query += "WHERE bookmark.link='" + interaction.getId() + "' AND bookmark.mode='" + interaction.getEntity() + "' AND bookmark.active= 1 AND bookmark.type='comment' ";
		query += "AND bookmark.event_slug = '" + interaction.getEventSlug() + "'";

		// The blacklist is evaluated against the current event and participant even when the
		// interaction carries another slug.
		if (User.isLoggedIn()) {
			query += " AND bookmark.from_person NOT IN (SELECT blacklist.link FROM blacklist ";
			query += "WHERE blacklist.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "' ";
			query += "AND blacklist.from_person = " + User.getParticipantId();
			query += " AND blacklist.mode = 'person' AND blacklist.active = 1 UNION ";
			query += " SELECT blacklist.from_person FROM blacklist ";
			query += "WHERE blacklist.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "' ";
			query += "AND blacklist.mode = 'person' AND blacklist.link = " + User.getParticipantId();
			query += " AND blacklist.active = 1)";
		}

		query += " ORDER BY pub_date";

		return mSqliteDatabase.rawQuery(query, null);
	}

	/**
	 * Overwrites every editable column of the bookmark row matched by _id within the current
	 * event. temp_link and event_slug are left unchanged.
	 */
	public void updateBookmark(Bookmark bookmark) {
		mSqliteDatabase.beginTransactionNonExclusive();
		ContentValues values = new ContentValues();
		values.put("ralf_id", bookmark.getRalfId());
		values.put("ext_id", bookmark.getExtId());
		values.put("active", bookmark.getActive());
		values.put("name", bookmark.getName());
		values.put("info", bookmark.getInfo());
		values.put("value", bookmark.getValue());
		values.put("mode", bookmark.getMode());
		values.put("link", bookmark.getLink());
		values.put("type", bookmark.getType());
		values.put("sync", bookmark.isSynced());
		values.put("last_update", bookmark.getLastUpdate());
		values.put("from_person", bookmark.getFromPerson());
		values.put("pub_date", bookmark.getPubDate());
		// A bookmark from another event is not touched, because the slug argument is the current
		// one, not the bookmark's own.
		mSqliteDatabase.update("bookmark", values, "_id=?  AND event_slug =?", new String[] {String.valueOf(bookmark.getId()), AppgradeApplication.getCurrentEventSlug()});
		mSqliteDatabase.setTransactionSuccessful();
		mSqliteDatabase.endTransaction();
	}

	/**
	 * Inserts under the given slug and returns the new local _id, or -1 as SQLiteDatabase.insert
	 * reports on failure. temp_link is written here but never changed by updateBookmark.
	 */
	public long createBookmark(Bookmark bookmark, String eventSlug) {
		mSqliteDatabase.beginTransactionNonExclusive();
		ContentValues values = new ContentValues();
		values.put("ralf_id", bookmark.getRalfId());
		values.put("ext_id", bookmark.getExtId());
		values.put("active", bookmark.getActive());
		values.put("name", bookmark.getName());
		values.put("info", bookmark.getInfo());
		values.put("value", bookmark.getValue());
		values.put("mode", bookmark.getMode());
		values.put("link", bookmark.getLink());
		values.put("temp_link", bookmark.getTempLink());
		values.put("type", bookmark.getType());
		values.put("sync", bookmark.isSynced());
		values.put("last_update", bookmark.getLastUpdate());
		values.put("from_person", bookmark.getFromPerson());
		values.put("pub_date", bookmark.getPubDate());
		values.put("event_slug", eventSlug);
		// "_id" is the nullColumnHack that SQLiteDatabase.insert needs only when values would be
		// empty.
		long bookmarkId = mSqliteDatabase.insert("bookmark", "_id", values);
		mSqliteDatabase.setTransactionSuccessful();
		mSqliteDatabase.endTransaction();
		return bookmarkId;
	}

	/**
	 * Deletes by the bookmark's own slug, unlike updateBookmark which uses the current event.
	 */
	public void deleteBookmark(Bookmark bookmark) {
		mSqliteDatabase.beginTransactionNonExclusive();
		mSqliteDatabase.delete("bookmark", "_id=?  AND event_slug =?", new String[] {String.valueOf(bookmark.getId()), bookmark.getEventSlug()});
		mSqliteDatabase.setTransactionSuccessful();
		mSqliteDatabase.endTransaction();
	}

	/**
	 * Sets an absolute count. The primary key (type, mode, link, event_slug) makes
	 * CONFLICT_REPLACE overwrite the existing counter instead of adding a second row.
	 */
	public void updateBookmarkCount(String type, Entity entity, int count) {
		ContentValues values = new ContentValues();
		values.put("event_slug", entity.getEventSlug());
		values.put("type", type);
		values.put("mode", entity.getEntity());
		values.put("link", entity.getId());
		values.put("count", count);

		mSqliteDatabase.insertWithOnConflict("bookmark_count", "mode", values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Adjusts the stored counter by one. When no counter row exists, nothing changes, and nothing
	 * stops the count from going below zero.
	 */
	public void updateBookmarkCount(String type, Entity entity, boolean increment) {
		String query = "UPDATE bookmark_count SET count = ";
		// Builds "count + 1 " or "count - 1", so the arithmetic runs inside SQLite without reading
		// the value first.
		query += "count" + (increment ? " + 1 " : " - 1");
		query += " WHERE event_slug = '" + entity.getEventSlug() + "'";
		query += " AND type = '" + type + "'";
		query += " AND mode = '" + entity.getEntity() + "'";
		query += " AND link = " + entity.getId();

		mSqliteDatabase.execSQL(query);
	}

	/**
	 * Substring match on the precomputed search_ascii column, returning id and name sorted by
	 * name.
	 */
	public Cursor getCompaniesMatches(String query) {
		String selection = "search_ascii LIKE ? AND event_slug = ?";
		String[] selectionArgs = new String[] {"%" + query + "%", AppgradeApplication.getCurrentEventSlug()};

		return mSqliteDatabase.query("company", new String[] {"_id", "name"}, selection, selectionArgs, null, null, "name");
	}

	/**
	 * Resolves a stand (place) id to the company occupying it.
	 */
	public Cursor retrieveCompanyByStandId(long id) {
		String query = "SELECT company.name, company._id, company.photo FROM company ";
		query += "INNER JOIN rel_company_place ON rel_company_place.company_id=company._id AND rel_company_place.event_slug = company.event_slug ";
		query += "INNER JOIN place ON place._id=rel_company_place.place_id AND place._id='" + id + "'  AND place.event_slug = company.event_slug ";
		query += "WHERE company.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";
		return mSqliteDatabase.rawQuery(query, null);
	}

	/**
	 * Companies that have at least one stand, optionally filtered by name; GROUP BY gives one row
	 * per company with one of its stand ids.
	 */
	public Cursor retrieveCompaniesWithPlaces(String search) {
		String searchQuery = "";
		String[] searchArgs = null;
		if (!TextUtils.isEmpty(search)) {
			searchQuery = " AND company.name LIKE ?";
			searchArgs = new String[] {"%" + search + "%"};
		}

		String query = "SELECT company.*, place._id AS place__id FROM company ";
		query += "INNER JOIN rel_company_place ON rel_company_place.company_id=company._id AND rel_company_place.event_slug = company.event_slug ";
		query += "INNER JOIN place ON place._id=rel_company_place.place_id AND place.event_slug = company.event_slug ";
		query += "WHERE company.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";
		query += searchQuery;
		query += " GROUP BY company._id ";
		query += "ORDER BY name COLLATE LOCALIZED ASC";
		return mSqliteDatabase.rawQuery(query, searchArgs);
	}

	/**
	 * Returns the link of the floorplan menu row(s) in the current event.
	 */
	public Cursor retrieveFloorplanType() {
		String query = "SELECT link FROM menu WHERE mode = 'floorplan' AND event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";
		return mSqliteDatabase.rawQuery(query, null);
	}

	/**
	 * Reads the background_image entity meta for the current event regardless of which entity it
	 * belongs to.
	 */
	public Cursor retrieveFloorplanImageUrl() {
		String query = "SELECT info ";
		query += "FROM meta ";
		query += "WHERE name='background_image' ";
		query += "AND type='entity_meta' ";
		query += "AND event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";
		return mSqliteDatabase.rawQuery(query, null);
	}

	/**
	 * Categories attached to one entity, de-duplicated and sorted by name.
	 */
	public Cursor retrieveCategoryByEntityId(String mode, long id, String eventSlug) {
		String query = "SELECT category.*  FROM category INNER JOIN categoryRelation ON ";
		query += " categoryRelation.category_id = category._id AND categoryRelation.mode= '" + mode + "'";
		query += " AND categoryRelation.link = " + id + " AND categoryRelation.event_slug = '" + eventSlug + "'";
		query += " WHERE category.event_slug = '" + eventSlug + "'";
		query += " GROUP BY category._id";
		query += " ORDER BY category.name";
		return mSqliteDatabase.rawQuery(query, null);
	}

	/**
	 * Child categories (parent != 0) that are used by at least one entity of the given table and
	 * type; results group children under their parent through the ORDER BY.
	 */
	public Cursor retrieveSubcategoryByEntity(String table, String type) {
		String query = "SELECT category.*  FROM category INNER JOIN categoryRelation ON ";
		query += " categoryRelation.category_id = category._id AND categoryRelation.mode= '" + table + "' ";
		query += " AND categoryRelation.event_slug = category.event_slug ";
		query += "INNER JOIN " + table + " ON ";
		query += " " + table + "._id=categoryRelation.link ";
		query += "AND  " + table + ".event_slug=categoryRelation.event_slug ";
		query += "AND " + table + ".type='" + type + "' ";

		query += " WHERE category.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";
		// Categories with a NULL parent are also excluded, because comparing NULL with 0 does not
		// yield true.
		query += " AND category.parent !=0";
		query += " GROUP BY category._id";
		query += " ORDER BY category.parent, category.name";
		return mSqliteDatabase.rawQuery(query, null);
	}

	/**
	 * Like the subcategory version but without the parent filter, so top-level and child
	 * categories are both returned.
	 */
	public Cursor retrieveCategoryByEntity(String table, String type) {
		String query = "SELECT category.*  FROM category INNER JOIN categoryRelation ON ";
		query += " categoryRelation.category_id = category._id AND categoryRelation.mode= '" + table + "' ";
		query += " AND categoryRelation.event_slug = category.event_slug ";
		query += "INNER JOIN " + table + " ON ";
		query += " " + table + "._id=categoryRelation.link ";
		query += "AND  " + table + ".event_slug=categoryRelation.event_slug ";
		query += "AND " + table + ".type='" + type + "' ";

		query += " WHERE category.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";
		query += " GROUP BY category._id";
		query += " ORDER BY category.name";
		return mSqliteDatabase.rawQuery(query, null);
	}

	/**
	 * Top-level categories of the current event that are the parent of at least one other
	 * category.
	 */
	public Cursor retrieveSuperCategoryByEntity() {
		String query = "SELECT *  FROM category";
		query += " WHERE _id IN ( SELECT DISTINCT(parent) FROM category WHERE (parent != 0 OR parent IS NOT NULL) AND event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "')";
		query += " AND event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";
		query += " AND (parent =0 OR parent IS NULL) GROUP BY _id";
		query += " ORDER BY name";
		return mSqliteDatabase.rawQuery(query, null);
	}

	/**
	 * Same shape as the previous query but for any slug, and only categories offered as login
	 * options (login_option above 0).
	 */
	public Cursor retrieveLoginOptionSuperCategories(String slug) {
		String query = "SELECT *  FROM category";
		query += " WHERE _id IN ( SELECT DISTINCT(parent) FROM category WHERE (parent != 0 OR parent IS NOT NULL) AND event_slug = '" + slug + "')";
		query += " AND event_slug = '" + slug + "'";
		query += " AND (parent =0 OR parent IS NULL) AND login_option >0 GROUP BY _id";
		query += " ORDER BY name";
		return mSqliteDatabase.rawQuery(query, null);
	}

	/**
	 * Counts required top-level categories (login_option above 1) that are not the parent of any
	 * selected category. Example: required parents 10 and 20, selected [11] whose parent is 10,
	 * gives a count of 1 and returns true.
	 */
	public boolean hasRequiredLoginOptionSuperCategoriesNotSelected(String slug, List<Long> categories) {
		String query = "SELECT COUNT(*) ";
		query += " FROM category";
		query += " WHERE _id NOT IN ( SELECT DISTINCT(parent) FROM category ";
		// With an empty list the clause becomes IN (), which SQLite accepts as matching nothing,
		// so every required parent counts as unselected.
		query += "WHERE (parent != 0 OR parent IS NOT NULL) AND event_slug = '" + slug + "' AND _id IN (" + TextUtils.join(",", categories) + ")) ";
		query += "AND event_slug = '" + slug + "'";
		query += " AND (parent =0 OR parent IS NULL) AND login_option > 1";
		Cursor cursor = mSqliteDatabase.rawQuery(query, null);
		cursor.moveToFirst();
		boolean hasAny = cursor.getInt(0) > 0;
		cursor.close();
		return hasAny;
	}

	/**
	 * Child categories (non-zero, non-null parent) of the given event; "WHERE _id AND" uses _id as
	 * a truth value, so a row with _id 0 or NULL is skipped.
	 */
	public Cursor retrieveLoginOptionSubCategories(String slug) {
		String query = "SELECT *  FROM category";
		query += " WHERE _id AND event_slug = '" + slug + "'";
		query += " AND (parent != 0 AND parent IS NOT NULL) GROUP BY _id";
		query += " ORDER BY name";
		return mSqliteDatabase.rawQuery(query, null);
	}

	/**
	 * True when any category of the event is offered as a login option.
	 */
	public boolean hasLoginOptionCategories(String eventSlug) {
		String query = "SELECT COUNT(*) FROM category ";
		query += "WHERE event_slug = '" + eventSlug + "'";
		query += " AND login_option > 0";
		Cursor cursor = mSqliteDatabase.rawQuery(query, null);
		cursor.moveToFirst();
		boolean hasLoginOptionCategories = cursor.getInt(0) > 0;
		cursor.close();
		return hasLoginOptionCategories;
	}

	/**
	 * The current participant's category relations in eventSlug, used as their interests.
	 */
	public Cursor retrieveMyInterests(String eventSlug) {
		String query = "SELECT * FROM categoryRelation WHERE mode = 'person' AND link = " + User.getParticipantId(eventSlug) + " AND event_slug = '" + eventSlug + "'";
		return mSqliteDatabase.rawQuery(query, null);
	}

	/**
	 * Leaf top-level categories (parent 0 and no children) used by entities of the given table and
	 * type.
	 */
	public Cursor retrieveNoParentCategory(String table, String type) {
		String query = "SELECT category.*  FROM category INNER JOIN categoryRelation ON ";
		query += " categoryRelation.category_id = category._id AND categoryRelation.mode= '" + table + "' ";
		query += " AND categoryRelation.event_slug = category.event_slug ";
		query += "INNER JOIN " + table + " ON ";
		query += " " + table + "._id=categoryRelation.link ";
		query += "AND  " + table + ".event_slug=categoryRelation.event_slug ";
		query += "AND " + table + ".type='" + type + "' ";

		query += " WHERE category.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";
		// Any category anywhere in the current event that names this one as parent disqualifies
		// it.
		query += " AND category._id NOT IN (SELECT DISTINCT(parent) FROM category ";
		query += "WHERE category.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "')";
		query += " AND parent=0 ";
		query += "GROUP BY category._id";
		query += " ORDER BY category.parent, category.name";
		return mSqliteDatabase.rawQuery(query, null);
	}

	/**
	 * Spans every event slug because there is no slug filter; GROUP BY _id keeps one row when the
	 * same id exists in several events.
	 */
	public Cursor retrieveAllCategories() {
		String query = "SELECT category.*  FROM category ";
		query += "GROUP BY category._id";
		query += " ORDER BY category.parent, category.name";
		return mSqliteDatabase.rawQuery(query, null);
	}

	public Cursor retrievePlaceByCompanyId(long companyId) {
		return retrievePlaceByCompanyId(companyId, AppgradeApplication.getCurrentEventSlug());
	}

	/**
	 * The company id is matched inside the join, and company_company_place_name carries the
	 * company's own display name for its place.
	 */
	public Cursor retrievePlaceByCompanyId(long companyId, String slug) {
		String query = "SELECT place.*, company.company_place_name AS company_company_place_name FROM place ";
		query += "INNER JOIN rel_company_place ON rel_company_place.place_id=place._id AND rel_company_place.event_slug = place.event_slug ";
		query += "INNER JOIN company ON company._id=rel_company_place.company_id AND company._id=" + companyId + " AND company.event_slug = place.event_slug ";
		query += "WHERE  place.event_slug = '" + slug + "'";
		return mSqliteDatabase.rawQuery(query, null);
	}

	/**
	 * All non-floor places with at most one company each. The LEFT JOINs keep empty stands with
	 * null company columns.
	 */
	public Cursor retrieveAllStands() {
		String query = "SELECT place.*, company._id AS company__id, company.name AS company_name FROM place ";
		query += "LEFT JOIN rel_company_place ON rel_company_place.place_id=place._id AND rel_company_place.event_slug = place.event_slug ";
		query += "LEFT JOIN company ON company._id=rel_company_place.company_id AND company.event_slug = place.event_slug ";
		query += "WHERE place.type != 'floor' AND ";
		query += "  place.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "' ";
		query += "GROUP BY place._id";
		return mSqliteDatabase.rawQuery(query, null);
	}

	/**
	 * Places of one type in the current event with just the columns a picker needs.
	 */
	public Cursor retrievePlaceByType(String type) {
		return mSqliteDatabase.query("place", new String[] {"_id", "name", "info", "floor"}, "type = ? AND event_slug= ?", new String[] {type, AppgradeApplication.getCurrentEventSlug()}, null, null, null);
	}

	public Cursor retrievePlaceByTypeAndInfo(String type, String info) {
		return mSqliteDatabase.query("place", new String[] {"_id", "name", "info", "floor"}, "type = ? AND info = ? AND event_slug = ?", new String[] {type, info, AppgradeApplication.getCurrentEventSlug()}, null, null, null);
	}

	/**
	 * Labelled service places in the current event, excluding structural types. GROUP BY type,
	 * info keeps one row per distinct service label, sorted by label.
	 */
	public Cursor retrieveAllVisibleServicesName(String search) {

		String searchFilter = "";
		String[] searchArgs = null;
		if (!TextUtils.isEmpty(search)) {
			searchFilter = " AND info LIKE ?";
			searchArgs = new String[] {"%" + search + "%"};
		}

		String query = "SELECT * ";
		query += "FROM place ";
		// Places with a NULL info are already removed by the IS NOT NULL test below, and the
		// excluded types never appear as services.
		query += "WHERE type NOT IN ('wall','stand','hidden_wall', 'floor') ";
		query += "AND info IS NOT NULL ";
		query += "AND event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";
		query += searchFilter;
		// searchArgs stays null when there is no search, matching the absence of a ? in the query.
		query += " GROUP BY type, info ORDER BY info";

		return mSqliteDatabase.rawQuery(query, searchArgs);
	}

	/**
	 * An empty search leaves out the LIKE clause, so the count covers every visible service.
	 */
	public boolean hasAnyVisibleService() {
		Cursor cursor = retrieveAllVisibleServicesName("");
		boolean rowExists;

		if (cursor.getCount() > 0) {
			// Rows returned
			rowExists = true;

		} else {
			// Zero rows returned
			rowExists = false;
		}
		cursor.close();
		return rowExists;
	}

	/**
	 * True when the current event has at least one company row.
	 */
	public boolean hasExhibitors() {
		String query = "SELECT COUNT(*) FROM company WHERE event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";
		Cursor cursor = mSqliteDatabase.rawQuery(query, null);

		cursor.moveToFirst();
		boolean rowExists;

		if (cursor.getInt(0) > 0) {
			// Rows returned
			rowExists = true;

		} else {
			// Zero rows returned
			rowExists = false;
		}
		cursor.close();

		return rowExists;
	}

	/**
	 * LIMIT 1 makes SQLite stop after the first matching row.
	 */
	public boolean hasExhibitorsWithStands() {
		String query = "SELECT company._id AS company__id ";
		query += "FROM place ";
		query += "LEFT JOIN rel_company_place ON rel_company_place.place_id=place._id AND rel_company_place.event_slug = place.event_slug ";
		query += "LEFT JOIN company ON company._id=rel_company_place.company_id AND company.event_slug = place.event_slug ";
		query += "WHERE place.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "' LIMIT 1 ";
		Cursor cursor = mSqliteDatabase.rawQuery(query, null);
		boolean rowExists;

		if (cursor.getCount() > 0) {
			// Rows returned
			rowExists = true;

		} else {
			// Zero rows returned
			rowExists = false;
		}
		cursor.close();

		return rowExists;
	}

	/**
	 * Aggregates return a single row; with no places every column is null, so callers must check
	 * for null before sizing the map.
	 */
	public Cursor retrieveMapMaxSize() {
		String query = "SELECT MAX(x) AS MAX_X, MAX(y) AS MAX_Y, MAX(height) AS MAX_HEIGHT, MAX(width) AS MAX_WIDTH ";
		query += " FROM place ";
		query += "WHERE place.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

		return mSqliteDatabase.rawQuery(query, null);
	}

	/**
	 * Returns at most one advertisement by id within the current event.
	 */
	public Cursor retrieveAdvertisementById(long adsId) {
		return mSqliteDatabase.query("advertisement", new String[] {"_id", "type", "link", "mode", "photo"}, "_id = ? AND event_slug= ?", new String[] {String.valueOf(adsId), AppgradeApplication.getCurrentEventSlug()},
				null, null, null);

	}

	public Cursor retrieveAdvertisementsByType(String type) {
		return mSqliteDatabase.query("advertisement", new String[] {"_id", "type", "link", "mode", "photo"}, "type = ? AND event_slug= ?", new String[] {type, AppgradeApplication.getCurrentEventSlug()}, null, null,
				null);
	}

	/**
	 * Paged product list with thumbnail, favourite and recommendation flags and one coloured
	 * category. Products with an empty name are skipped, and a search argument can only bind to a
	 * ? supplied inside memberType or categories.
	 */
	public Cursor retrieveAllProducts(long offset, String type, String memberType, boolean favorite, boolean requireRecommendation, String categories, String search) {

		String recommendation = "bookmarkrecommendation";
		String recommendationFilter = requireRecommendation ? " INNER JOIN " : " LEFT JOIN ";
		recommendationFilter += "bookmark AS " + recommendation + " ON ";
		recommendationFilter += " " + recommendation + ".link=product._id AND " + recommendation + ".mode='product' ";
		recommendationFilter += " AND " + recommendation + ".type = 'recommendation' ";
		recommendationFilter += "AND " + recommendation + ".active = 1 ";
		recommendationFilter += " AND " + recommendation + ".event_slug = product.event_slug";

		String favoriteBookmark = "bookmarkfavorite";
		String favoriteFilter = favorite ? " INNER JOIN " : " LEFT JOIN ";
		favoriteFilter += "bookmark AS " + favoriteBookmark + " ON ";
		favoriteFilter += " " + favoriteBookmark + ".link=product._id AND " + favoriteBookmark + ".mode='product' ";
		favoriteFilter += " AND " + favoriteBookmark + ".type = 'favorite' ";
		favoriteFilter += "AND " + favoriteBookmark + ".active = 1 ";
		favoriteFilter += " AND " + favoriteBookmark + ".event_slug = product.event_slug";


		String categoryFilter = "";
		if (!TextUtils.isEmpty(categories)) {
			categoryFilter = " INNER JOIN categoryRelation ON ";
			categoryFilter += " categoryRelation.link=product._id AND categoryRelation.mode= 'product' ";
			categoryFilter += "AND categoryRelation.category_id IN ( " + categories + " ) ";
			categoryFilter += " AND categoryRelation.event_slug = product.event_slug";
		}

		String categoryTable = " LEFT JOIN ( SELECT category.name,category.color,categoryRelation2.mode,categoryRelation2.link,categoryRelation2.event_slug FROM category AS category INNER JOIN categoryRelation AS categoryRelation2 ON "
				+ "category._id = categoryRelation2.category_id AND category.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "' WHERE category.color NOT NULL  AND category.color!= '') AS productCategoryRelation";

		String category_relation = "productCategoryRelation";

		String categorySelect = " ON  " + category_relation + ".mode = 'product' AND ";
		categorySelect += category_relation + ".link = product._id AND ";
		categorySelect += category_relation + ".event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

		String categoryTableFilter = categoryTable + categorySelect;

		String attachmentFilter = " LEFT JOIN attachment ON ";
		attachmentFilter += "attachment.link = product._id AND attachment.type = 'thumbnail' AND attachment.mode = 'product' AND attachment.event_slug = product.event_slug";

		// attachment.source comes from the thumbnail join, so a product without a thumbnail has a
		// null source.
		String query = "SELECT product.*, attachment.source, " + favoriteBookmark + ".active AS favorite";
		query += "," + recommendation + ".active AS recommendation";
		query += ", " + category_relation + ".name AS category_name, " + category_relation + ".color AS category_color";
		query += " FROM product";
		query += categoryTableFilter;
		query += attachmentFilter;
		query += categoryFilter + favoriteFilter + recommendationFilter;
		query += " WHERE product.type ='" + type + "' " + memberType;
		query += " AND product.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";
		query += " AND product.name != ''";
		query += " GROUP BY product._id";
		// Page size is 20, so offset 3 starts at product 61.
		query += " ORDER BY product.name COLLATE LOCALIZED ASC LIMIT 20 OFFSET " + (offset * 20L);

		if (!TextUtils.isEmpty(search)) {
			return mSqliteDatabase.rawQuery(query, new String[] {"%" + search + "%"});
		} else {
			return mSqliteDatabase.rawQuery(query, null);
		}
	}

	/**
	 * Product detail with thumbnail, owning company and place. The product's company and place
	 * columns default to 0, which matches no row and yields nulls.
	 */
	public Cursor retrieveProductById(long id, String eventSlug) {
		String query = "SELECT product.*, attachment.source,company.name AS company_name, company._id AS company__id, company.company_place_name AS company_company_place_name, company.photo AS company_photo, place.name AS place_name, place._id AS place__id FROM product ";
		query += "LEFT JOIN attachment ON ";
		query += "attachment.link=product._id AND attachment.type = 'thumbnail' AND attachment.mode = 'product' ";
		query += " AND attachment.event_slug = product.event_slug ";
		query += "LEFT JOIN company ON company._id=product.company";
		query += " AND company.event_slug = product.event_slug ";
		query += "LEFT JOIN place ON place._id=product.place";
		query += " AND place.event_slug = product.event_slug ";
		query += "WHERE product._id=" + id;
		query += " AND product.event_slug = '" + eventSlug + "'";
		return mSqliteDatabase.rawQuery(query, null);
	}

	public Cursor retrieveAttachmentsByProductId(long id, String type) {
		return retrieveAttachmentsByProductId(id, type, AppgradeApplication.getCurrentEventSlug());
	}

	/**
	 * source <> '' also drops rows whose source is NULL, because that comparison is not true for
	 * NULL.
	 */
	public Cursor retrieveAttachmentsByProductId(long id, String type, String eventSlug) {
		return mSqliteDatabase.query("attachment", new String[] {"source"}, "link=? AND mode=? AND type =? AND source <> '' AND event_slug = ?", new String[] {String.valueOf(id), "product", type, eventSlug}, null, null, null);
	}

	public Cursor retrieveAttachmentsByEntityId(String mode, long link, String eventSlug) {
		return mSqliteDatabase.query("attachment", new String[] {"source", "type"}, "link=? AND mode=? AND source <> '' AND event_slug = ?", new String[] {String.valueOf(link), mode, eventSlug}, null, null, null);
	}

	/**
	 * Reads attachments stored under the app's own event slug rather than the current one.
	 */
	public Cursor retrieveAttachmentsByEntityIdFromParent(String mode, long link) {
		return mSqliteDatabase.query("attachment", new String[] {"source", "type"}, "link=? AND mode=? AND source <> '' AND event_slug = ?",
				new String[] {String.valueOf(link), mode, AppgradeApplication.getAppEventSlug()}, null, null, null);
	}

	/**
	 * Session list with favourite, recommendation and RSVP flags and one coloured category,
	 * ordered by start time then name.
	 */
	public Cursor retrieveAllCalendarOnGoingsByType(long offset, boolean showAll, String type, String memberType, boolean favorite, boolean requireRecommendation, String categories, String search) {

		String categoryFilter = "";
		if (!TextUtils.isEmpty(categories)) {
			categoryFilter = " INNER JOIN categoryRelation ON ";
			categoryFilter += " categoryRelation.link=ongoing._id AND categoryRelation.mode= 'ongoing' ";
			categoryFilter += "AND categoryRelation.category_id IN ( " + categories + " ) ";
			categoryFilter += " AND categoryRelation.event_slug = ongoing.event_slug";
		}

		String recommendation = "bookmarkrecommendation";
		String recommendationFilter = requireRecommendation ? " INNER JOIN " : " LEFT JOIN ";
		recommendationFilter += "bookmark AS " + recommendation + " ON ";
		recommendationFilter += " " + recommendation + ".link=ongoing._id AND " + recommendation + ".mode='ongoing' ";
		recommendationFilter += " AND " + recommendation + ".type = 'recommendation' ";
		recommendationFilter += "AND " + recommendation + ".active = 1 ";
		recommendationFilter += " AND " + recommendation + ".event_slug = ongoing.event_slug";

		String favoriteBookmark = "bookmarkfavorite";
		String favoriteFilter = favorite ? " INNER JOIN " : " LEFT JOIN ";
		favoriteFilter += "bookmark AS " + favoriteBookmark + " ON ";
		favoriteFilter += " " + favoriteBookmark + ".link=ongoing._id AND " + favoriteBookmark + ".mode='ongoing' ";
		favoriteFilter += " AND " + favoriteBookmark + ".type = 'favorite' ";
		favoriteFilter += "AND " + favoriteBookmark + ".active = 1 ";
		favoriteFilter += " AND " + favoriteBookmark + ".event_slug = ongoing.event_slug";

		String bookmark = "bookmarkrsvp";
		String favoriteRSVPFilter = " LEFT JOIN ";
		favoriteRSVPFilter += "bookmark AS " + bookmark + " ON ";
		favoriteRSVPFilter += " " + bookmark + ".link=ongoing._id AND " + bookmark + ".mode='ongoing' ";
		favoriteRSVPFilter += " AND " + bookmark + ".type = 'rsvp' ";
		favoriteRSVPFilter += "AND " + bookmark + ".active = 1 ";
		favoriteRSVPFilter += " AND " + bookmark + ".event_slug = ongoing.event_slug";

		String category_relation = "ongoingCategoryRelation";

		String categoryTable = " LEFT JOIN ( SELECT category2.name,category2.color,categoryRelation2.mode,categoryRelation2.link,categoryRelation2.event_slug FROM category AS category2 INNER JOIN categoryRelation AS categoryRelation2 ON "
				+ "category2._id = categoryRelation2.category_id AND category2.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "' WHERE category2.color NOT NULL  AND category2.color!= '') AS ongoingCategoryRelation";

		String categorySelect = " ON  " + category_relation + ".mode = 'ongoing' AND ";
		categorySelect += category_relation + ".link = ongoing._id AND ";
		categorySelect += category_relation + ".event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

		String categoryTableFilter = categoryTable + categorySelect;

		String query = "SELECT ongoing.* , " + favoriteBookmark + ".active AS favorite";
		query += ", " + recommendation + ".active AS recommendation";
		query += ", " + bookmark + ".active AS rsvp";
		query += ", " + category_relation + ".name AS category_name, " + category_relation + ".color AS category_color";
		query += " FROM ongoing";
		query += categoryFilter + favoriteFilter + recommendationFilter + favoriteRSVPFilter;
		query += categoryTableFilter;
		query += " WHERE ongoing.type = '" + type + "' " + memberType;
		query += " AND ongoing.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";
		query += " GROUP BY ongoing._id ";

		query += "ORDER BY ongoing.startdate ASC, ongoing.name ASC";

		// With showAll false, pages of 20 rows as in the other lists.
		if (!showAll) query += " LIMIT 20 OFFSET " + (20L * offset);

		if (!TextUtils.isEmpty(search)) {
			return mSqliteDatabase.rawQuery(query, new String[] {"%" + search + "%"});
		} else {
			return mSqliteDatabase.rawQuery(query, null);
		}
	}

	/**
	 * Sessions of the type that the user has favourited or RSVP'd, ordered chronologically.
	 */
	public Cursor retrieveAllCalendarOnGoingsByType(String type) {

		String bookmark = "bookmark";

		List<String> bookmarkTypes = new ArrayList<>();
		bookmarkTypes.add("favorite");
		bookmarkTypes.add("rsvp");

		String singleQuote = "\'";
		// Joins the types into "'favorite','rsvp'" for the IN list; adding a type to bookmarkTypes
		// widens the filter.
		String bookmarkProperty = singleQuote + TextUtils.join(singleQuote + "," + singleQuote, bookmarkTypes) + singleQuote;

		String favoriteFilter = " INNER JOIN ";
		favoriteFilter += bookmark + " ON ";
		favoriteFilter += " " + bookmark + ".link=ongoing._id AND " + bookmark + ".mode='ongoing' ";
		favoriteFilter += " AND " + bookmark + ".type IN (" + bookmarkProperty + ") ";
		favoriteFilter += "AND " + bookmark + ".active = 1 ";
		favoriteFilter += " AND " + bookmark + ".event_slug = ongoing.event_slug";

		String query = "SELECT ongoing.* ";
		query += " FROM ongoing";
		query += favoriteFilter;
		query += " WHERE ongoing.type = '" + type + "' ";
		query += " AND ongoing.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";
		query += " GROUP BY ongoing._id ";
		query += "ORDER BY ongoing.startdate ASC, ongoing.name ASC";

		return mSqliteDatabase.rawQuery(query, null);
	}

	/**
	 * Sessions with questions enabled (meta question_enable = '1') inside a time window, with
	 * counts of questions by status. Times are compared as given, so callers pass the same unit as
	 * the stored values.
	 */
	public Cursor retrieveOnGoingSessionsByTime(Long startdate, Long enddate, boolean startTime) {
		String timeFilter = "";
		if (startTime) {
			timeFilter = " WHERE ongoing.startdate <= " + startdate + " AND ongoing.enddate >= " + enddate;
		} else {
			// With startTime false an extra bound applies: the session must also end before the
			// startdate argument, so it keeps sessions with enddate between the enddate argument
			// and the startdate argument.
			timeFilter = " WHERE ongoing.startdate <= " + startdate + " AND ongoing.enddate >= " + enddate + " AND ongoing.enddate < " + startdate;
		}

		// Correlated subqueries count questions with status 2 or 3 and, separately, status 0 for
		// each session row.
		String question_count = "question_count";
		String question_count_query_inner = " SELECT COUNT(_id) FROM question WHERE ";
		question_count_query_inner += " question.link = ongoing._id AND question.mode = 'ongoing' AND (question.status= 2 ";
		question_count_query_inner += "  OR  question.status= 3)";
		question_count_query_inner += " AND question.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

		String question_count_pending = "question_count_pending";
		String question_count_query_pending_inner = " SELECT COUNT(_id) FROM question WHERE ";
		question_count_query_pending_inner += " question.link = ongoing._id AND question.mode = 'ongoing' AND question.status= 0";
		question_count_query_pending_inner += " AND question.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

		String query = "SELECT ongoing._id,ongoing.name,ongoing.startdate,ongoing.enddate,category.name AS category, ";
		query += " ( " + question_count_query_inner + " ) as " + question_count + ", ";
		query += " ( " + question_count_query_pending_inner + " ) as " + question_count_pending + " ";
		query += " FROM ongoing ";
		query += "LEFT JOIN categoryRelation ON categoryRelation.mode = 'ongoing' AND categoryRelation.link = ongoing._id ";
		query += "AND categoryRelation.event_slug = ongoing.event_slug ";
		query += "LEFT JOIN category ON category._id = categoryRelation.category_id ";
		query += "AND category.event_slug = ongoing.event_slug ";

		// INNER JOIN on meta drops sessions whose question_enable is missing or not '1'.
		query += "INNER JOIN meta ON ";
		query += "meta.mode = 'ongoing' AND meta.link = ongoing._id ";
		query += "AND meta.name = 'question_enable' ";
		query += "AND meta.info = '1' ";
		query += " AND meta.event_slug = ongoing.event_slug";
		query += timeFilter;
		query += " AND ongoing.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "' GROUP BY ongoing._id ORDER BY ongoing.startdate";
		return mSqliteDatabase.rawQuery(query, null);
	}

	/**
	 * Questions of one session with a given status, author name, like and comment counters and the
	 * current user's own like. Questions whose author is missing from person are dropped by the
	 * INNER JOIN.
	 */
	public Cursor retrieveQuestionsByOnGoingId(Long id, int status) {

		String query = "SELECT question._id,question.from_person,question.info,question.status,question.event_slug,person.name,";
		query += "like_count.count AS like, ";
		query += "comment_count.count AS comment, ";
		query += "bookmark.active AS bookmark_like_active, ";
		query += "bookmark._id AS bookmark_like_id, ";
		query += "bookmark.ralf_id AS bookmark_like_ralf_id ";

		query += " FROM question ";
		query += "INNER JOIN person ON person._id = question.from_person ";
		query += "AND person.event_slug= question.event_slug";
		query += " LEFT JOIN bookmark_count AS like_count  ON  like_count.link = question._id AND like_count.mode = 'question' AND like_count.type = 'like'  AND like_count.event_slug = question.event_slug ";
		query += "LEFT JOIN bookmark_count AS comment_count  ON  comment_count.link = question._id AND comment_count.mode = 'question' AND comment_count.type = 'comment' AND comment_count.event_slug = question.event_slug ";
		// Only the current participant's active like is joined, so bookmark_like_active is 1 or
		// null.
		query += "LEFT JOIN bookmark ON  bookmark.link=question._id AND bookmark.mode = 'question' AND bookmark.type = 'like' AND bookmark.active = 1 AND bookmark.from_person = " + User.getParticipantId() + " ";
		query += "AND bookmark.event_slug = question.event_slug";
		query += " WHERE question.link = '" + id + "' ";
		query += " AND  question.mode = 'ongoing' AND question.status= " + status + " AND  question.event_slug= '" + AppgradeApplication.getCurrentEventSlug() + "'";
		if (User.isLoggedIn())
		{
			query += " AND question.from_person NOT IN (SELECT blacklist.link FROM blacklist ";
			query += "WHERE blacklist.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "' ";
			query += "AND blacklist.from_person = " + User.getParticipantId();
			query += " AND blacklist.mode = 'person' AND blacklist.active = 1 UNION ";
			query += " SELECT blacklist.from_person FROM blacklist ";
			query += "WHERE blacklist.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "' ";
			query += "AND blacklist.mode = 'person' AND blacklist.link = " + User.getParticipantId();
			query += " AND blacklist.active = 1)";
		}
		query += " GROUP BY question._id ";
		// Most liked first, then most commented, then newest.
		query += "ORDER BY like DESC, comment DESC, question.pub_date DESC ";

		return mSqliteDatabase.rawQuery(query, null);
	}

	/**
	 * True when a row with this _id exists in the given table for eventSlug.
	 */
	public boolean hasEntityById(String table, long id, String eventSlug) {
		String query = "SELECT _id FROM " + table + " WHERE _id=" + id + " AND event_slug=?";
		Cursor cursor = mSqliteDatabase.rawQuery(query, new String[] {eventSlug});

		boolean rowExists;

		if (cursor.getCount() > 0) {
			// Rows returned
			rowExists = true;

		} else {
			// Zero rows returned
			rowExists = false;
		}
		cursor.close();

		return rowExists;
	}

	/**
	 * Runs the same lookup as hasEntityById.
	 */
	public boolean hasEntityByIdWithUnifiedLogin(String table, long id, String eventSlug) {
		String query = "SELECT _id FROM " + table + " WHERE _id=" + id + " AND event_slug=?";
		Cursor cursor = mSqliteDatabase.rawQuery(query, new String[] {eventSlug});

		boolean rowExists;

		if (cursor.getCount() > 0) {
			// Rows returned
			rowExists = true;

		} else {
			// Zero rows returned
			rowExists = false;
		}
		cursor.close();

		return rowExists;
	}

	/**
	 * Single entry by id in the current event.
	 */
	public Cursor retrieveSimpleEntryById(long id) {
		String query = "SELECT * ";
		query += "FROM entry WHERE _id=" + id + " AND event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";
		return mSqliteDatabase.rawQuery(query, null);
	}

	/**
	 * Loads one row of any entity table with like and comment counters, the user's like and the
	 * user's poll answer. entity doubles as table name and bookmark mode, and an empty slug falls
	 * back to the current event.
	 */
	public Cursor retrieveInteractionEntityById(String entity, long id, String eventSlug) {
		if (TextUtils.isEmpty(eventSlug)) eventSlug = AppgradeApplication.getCurrentEventSlug();
		long personId = User.getParticipantId(eventSlug);

		String likeTable = " LEFT JOIN bookmark_count AS like_count ";
		likeTable += " ON like_count.link = " + entity + "._id ";
		likeTable += "AND like_count.mode = '" + entity + "' ";
		likeTable += "AND like_count.type = 'like' ";
		likeTable += "AND like_count.event_slug = " + entity + ".event_slug ";

		likeTable += "LEFT JOIN bookmark_count AS comment_count ";
		likeTable += "ON comment_count.link = " + entity + "._id ";
		likeTable += "AND comment_count.mode = '" + entity + "' ";
		likeTable += "AND comment_count.type = 'comment' ";
		likeTable += "AND comment_count.event_slug = " + entity + ".event_slug ";

		likeTable += "LEFT JOIN bookmark ON bookmark.link=" + entity + "._id ";
		likeTable += "AND bookmark.mode = '" + entity + "' ";
		likeTable += "AND bookmark.type = 'like' ";
		likeTable += "AND bookmark.active = 1 ";
		likeTable += "AND bookmark.from_person = " + personId + " ";
		likeTable += "AND bookmark.event_slug = " + entity + ".event_slug";

		// The second bookmark alias keeps the poll answer apart from the like join, so both can be
		// returned on one row.
		String pollTable = " LEFT JOIN bookmark AS bookmark_poll ";
		pollTable += " ON bookmark_poll.link=" + entity + "._id ";
		pollTable += "AND bookmark_poll.mode = '" + entity + "' ";
		pollTable += "AND bookmark_poll.type = 'poll_answer' ";
		pollTable += "AND bookmark_poll.active = 1 ";
		pollTable += "AND bookmark_poll.from_person = " + personId + " ";
		pollTable += "AND bookmark_poll.event_slug = " + entity + ".event_slug";

		String query = "SELECT " + entity + ".*,";

		query += " like_count.count AS like_count, ";
		query += " comment_count.count AS comment_count, ";
		query += "bookmark.active AS " + "bookmark_like_active, ";
		query += "bookmark._id AS " + "bookmark_like_id, ";
		query += "bookmark.ralf_id AS " + "bookmark_like_ralf_id, ";

		query += "bookmark_poll._id AS " + "bookmark_poll_id, ";
		query += "bookmark_poll.value AS " + "bookmark_poll_value, ";
		query += "bookmark_poll.info AS " + "bookmark_poll_info, ";
		query += "bookmark_poll.ralf_id AS " + "bookmark_poll_ralf_id, ";
		query += "bookmark_poll.active AS " + "bookmark_poll_active ";

		query += " FROM " + entity;
		query += likeTable;
		query += pollTable;

		query += " WHERE " + entity + "._id=" + id + " AND " + entity + ".event_slug = '" + eventSlug + "'";

		return mSqliteDatabase.rawQuery(query, null);
	}

	/**
	 * One row per local calendar day on which sessions of the type start. category 0 means no
	 * category filter.
	 */
	public Cursor retrieveOnGoingsDatesByType(String type, String memberType, long category) {

		String categoryFilter = "";
		if (category != 0) {
			categoryFilter = " INNER JOIN categoryRelation ON ";
			categoryFilter += " categoryRelation.link=ongoing._id AND categoryRelation.mode= 'ongoing' ";
			categoryFilter += "AND categoryRelation.category_id= " + category + " ";
			categoryFilter += " AND categoryRelation.event_slug = ongoing.event_slug";
		}

		String query = "SELECT ongoing.startdate, ";
		// Shifts each epoch second by the device's raw UTC offset before formatting, so sessions
		// group by local day. rawOffset is in ms, so 3600000 becomes +3600 s. Daylight saving is
		// not part of getRawOffset.
		query += " strftime('%Y-%m-%d', datetime(ongoing.startdate + " + TimeZone.getDefault().getRawOffset() + "/1000, 'unixepoch')) AS days ";

		query += " FROM ongoing" + categoryFilter;
		query += " WHERE ongoing.type = '" + type + "' " + memberType;
		query += " AND ongoing.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";
		query += " GROUP BY days ";

		query += " ORDER BY ongoing.startdate ASC";

		return mSqliteDatabase.rawQuery(query, null);
	}

	/**
	 * Counts sessions of the type that end after now; the ORDER BY does not change the single
	 * count row.
	 */
	public int retrieveNextOnGoingsByType(String type) {

		String query = "SELECT count(*) as count ";
		// A session ending exactly at the current second is counted neither here nor in
		// retrievePastOnGoingsByType.
		query += " FROM ongoing WHERE enddate > " + Calendar.getInstance().getTimeInMillis() / 1000 + " AND type=? ";
		query += " AND event_slug = ?";
		query += " ORDER BY enddate DESC";

		Cursor cursor = mSqliteDatabase.rawQuery(query, new String[] {type, AppgradeApplication.getCurrentEventSlug()});

		cursor.moveToFirst();
		int count = cursor.getInt(cursor.getColumnIndex("count"));
		cursor.close();
		return count;
	}

	/**
	 * Counts sessions of the type whose end time has already passed.
	 */
	public int retrievePastOnGoingsByType(String type) {

		String query = "SELECT count(*) as count ";
		query += " FROM ongoing WHERE enddate < " + Calendar.getInstance().getTimeInMillis() / 1000 + " AND type=? ";
		query += " AND event_slug = ?";
		query += " ORDER BY enddate DESC";

		Cursor cursor = mSqliteDatabase.rawQuery(query, new String[] {type, AppgradeApplication.getCurrentEventSlug()});

		cursor.moveToFirst();
		int count = cursor.getInt(cursor.getColumnIndex("count"));
		cursor.close();
		return count;
	}

	/**
	 * Session detail with place, company, RSVP counter and the number of questions with status 2
	 * or 3.
	 */
	public Cursor retrieveOnGoingById(long id, String eventSlug) {

		String question_count = "question_count";
		String question_count_query_inner = " SELECT COUNT(_id) FROM question WHERE ";
		question_count_query_inner += " question.link = ongoing._id AND question.mode = 'ongoing' AND (question.status= 2 ";
		question_count_query_inner += "  OR  question.status= 3)";
		question_count_query_inner += " AND question.event_slug = '" + eventSlug + "'";

		String query = "SELECT ongoing.*, place.name AS place_name, place._id AS place__id, company.name AS company_name, company.photo AS company_photo";

		query += ", rsvp_count.count AS rsvp_count, ";
		query += " ( " + question_count_query_inner + " ) as " + question_count;

		query += " FROM ongoing";
		query += " LEFT JOIN place ON place._id=ongoing.place AND place.event_slug = ongoing.event_slug ";
		query += " LEFT JOIN company ON company._id=ongoing.company AND company.event_slug = ongoing.event_slug ";

		query += " LEFT JOIN bookmark_count AS rsvp_count  ON  rsvp_count.link = ongoing._id AND rsvp_count.mode = 'ongoing' AND rsvp_count.type = 'rsvp' AND rsvp_count.event_slug = ongoing.event_slug ";

		query += " WHERE ongoing._id=" + id;
		query += " AND ongoing.event_slug = '" + eventSlug + "'";

		return mSqliteDatabase.rawQuery(query, null);
	}

	/**
	 * Sets the alarm flag to 1 or 0 on a row of any table that has an alarm column, such as
	 * ongoing or mail.
	 */
	public void updateAlarmByEntityId(String table, long id, boolean alarm) {
		ContentValues values = new ContentValues();
		values.put("alarm", alarm ? 1 : 0);

		mSqliteDatabase.update(table, values, "_id = ? AND event_slug = ?", new String[] {String.valueOf(id), AppgradeApplication.getCurrentEventSlug()});
	}

	/**
	 * Sessions linked to one person in eventSlug, earliest first.
	 */
	public Cursor retrieveOnGoingsByPersonId(long person_id, String eventSlug) {

		String query = "SELECT ongoing.* ";
		query += " FROM ongoing";
		query += " INNER JOIN rel_ongoing_person ON ";
		query += "  rel_ongoing_person.ongoing_id = ongoing._id AND rel_ongoing_person.person_id = " + person_id;
		query += " AND rel_ongoing_person.event_slug = ongoing.event_slug";
		query += " WHERE ongoing.event_slug = '" + eventSlug + "'";
		query += " ORDER BY ongoing.startdate ASC";

		return mSqliteDatabase.rawQuery(query, null);
	}

	public int countUnreadMailsWithPerson() {
		return countUnreadMailsWithPerson(AppgradeApplication.getCurrentEventSlug());
	}

	/**
	 * Counts unread top-level threads: messages and meetings, not mandatory, not sent by the user,
	 * in eventSlug.
	 */
	public int countUnreadMailsWithPerson(String eventSlug) {

		String recipient_count = "recipient_count";

		String query = "SELECT count(*) AS " + recipient_count + " ";
		query += " FROM mail ";
		query += "LEFT JOIN bookmark ON  bookmark.type = 'read' AND bookmark.mode = 'mail' AND (bookmark.link = mail._id OR bookmark.temp_link = mail._id) AND bookmark.event_slug = mail.event_slug ";
		query += "WHERE (mail.type == 'message' OR mail.type == 'meeting') AND mail.mandatory=0 AND mail.parent=0 ";
		query += "AND mail.from_person!=" + User.getParticipantId(eventSlug) + " ";
		// A mail is unread when it has no read bookmark or was updated after the stored read time.
		// Example: read value 500 and updated_time 600 count as unread; read value 700 does not.
		query += "AND (bookmark.value IS NULL  OR bookmark.value < mail.updated_time) ";
		query += " AND mail.event_slug = '" + eventSlug + "'";

		Cursor cursor = mSqliteDatabase.rawQuery(query, null);

		cursor.moveToFirst();
		int count = cursor.getInt(cursor.getColumnIndex(recipient_count));
		cursor.close();

		return count;
	}

	public int countMeetingAppointment(long timestamp) {
		return countMeetingAppointment(timestamp, AppgradeApplication.getCurrentEventSlug());
	}

	/**
	 * Counts appointments and accepted meetings (status 1) that end after the given time. The
	 * timestamp arrives in milliseconds and is divided by 1000. The INNER JOIN requires the sender
	 * to exist in person.
	 */
	public int countMeetingAppointment(long timestamp, String slug) {

		String query = "SELECT mail.*  ";
		query += "FROM mail ";
		query += "INNER JOIN person ON person._id = mail.from_person AND person.event_slug = mail.event_slug ";
		query += "WHERE (mail.type == 'appointment' OR (mail.type == 'meeting' AND mail.status == 1)) ";
		// mail.enddate is declared TEXT, so this numeric comparison follows SQLite's type affinity
		// rules.
		query += "AND mail.enddate > " + (timestamp / 1000) + " ";
		query += "AND mail.event_slug = '" + slug + "'";

		Cursor cursor = mSqliteDatabase.rawQuery(query, null);

		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * Thread list for the inbox in the current event. recipient_count counts every recipient of
	 * the thread, and person_name is a recipient other than the user.
	 */
	public Cursor retrieveMailsWithPerson() {

		String recipient_count = "recipient_count";

		String query = "SELECT mail.*, ";
		query += " ( SELECT COUNT(*) FROM rel_person_mail ";
		query += " WHERE mail_id = mail._id AND event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";
		query += " ) AS " + recipient_count + ", person.name AS person_name, bookmark.value AS bookmark_value ";

		query += " FROM mail ";
		// Joining only recipients other than the user gives each thread a counterpart name; GROUP
		// BY mail._id then keeps one row per thread.
		query += "INNER JOIN rel_person_mail AS recipients ON recipients.mail_id = mail._id AND recipients.person_id != " + User.getParticipantId();
		query += " AND recipients.event_slug = mail.event_slug ";
		query += "INNER JOIN person ON person._id = recipients.person_id";
		query += " AND person.event_slug = mail.event_slug ";
		query += "LEFT JOIN bookmark ON  bookmark.type = 'read' AND bookmark.mode = 'mail' AND (bookmark.link = mail._id OR bookmark.temp_link = mail._id) ";
		query += "AND bookmark.event_slug = mail.event_slug ";
		query += "WHERE (mail.type = 'message' OR mail.type = 'match' OR mail.type = 'meeting') AND mail.mandatory=0 AND mail.parent=0";
		query += " AND mail.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

		// This ensures that user isn't able to see messages from their blacklist.
		if (User.isLoggedIn()){
			query += " AND mail.from_person NOT IN (SELECT blacklist.link FROM blacklist ";
			query += "WHERE blacklist.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "' ";
			query += "AND blacklist.from_person = " + User.getParticipantId();
			query += " AND blacklist.mode = 'person' AND blacklist.active = 1 UNION ";
			query += " SELECT blacklist.from_person FROM blacklist ";
			query += "WHERE blacklist.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "' ";
			query += "AND blacklist.mode = 'person' AND blacklist.link = " + User.getParticipantId();
			query += " AND blacklist.active = 1)";
		}

		query += " GROUP BY mail._id ";
		query += "ORDER BY mail.updated_time DESC ";

		return mSqliteDatabase.rawQuery(query, null);
	}

	/**
	 * Same inbox query as retrieveMailsWithPerson but against the app's own event slug and the
	 * participant id stored for it.
	 */
	public Cursor retrieveMailsWithPersonFromAppEventSlug() {

		String recipient_count = "recipient_count";

		String query = "SELECT mail.*, ";
		query += " ( SELECT COUNT(*) FROM rel_person_mail ";
		query += " WHERE mail_id = mail._id AND event_slug = '" + AppgradeApplication.getAppEventSlug() + "'";
		query += " ) AS " + recipient_count + ", person.name AS person_name, bookmark.value AS bookmark_value ";

		query += " FROM mail ";
		query += "INNER JOIN rel_person_mail AS recipients ON recipients.mail_id = mail._id AND recipients.person_id != " + User.getParticipantId(AppgradeApplication.getAppEventSlug());
		query += " AND recipients.event_slug = mail.event_slug";
		query += " INNER JOIN person ON person._id = recipients.person_id";
		query += " AND person.event_slug = mail.event_slug";
		query += " LEFT JOIN bookmark ON  bookmark.type = 'read' AND bookmark.mode = 'mail' AND (bookmark.link = mail._id OR bookmark.temp_link = mail._id) ";
		query += "AND bookmark.event_slug = mail.event_slug ";
		query += "WHERE (mail.type = 'message' OR mail.type = 'meeting' OR mail.type = 'match') AND mail.mandatory=0 AND mail.parent=0";
		query += " AND mail.event_slug = '" + AppgradeApplication.getAppEventSlug() + "'";

		// This ensures that user isn't able to see messages from their blacklist.
		if (User.isLoggedIn()){
			query += " AND mail.from_person NOT IN (SELECT blacklist.link FROM blacklist ";
			query += "WHERE blacklist.event_slug = '" + AppgradeApplication.getAppEventSlug() + "' ";
			query += "AND blacklist.from_person = " + User.getParticipantId(AppgradeApplication.getAppEventSlug());
			query += " AND blacklist.mode = 'person' AND blacklist.active = 1 UNION ";
			query += " SELECT blacklist.from_person FROM blacklist ";
			query += "WHERE blacklist.event_slug = '" + AppgradeApplication.getAppEventSlug() + "' ";
			query += "AND blacklist.mode = 'person' AND blacklist.link = " + User.getParticipantId(AppgradeApplication.getAppEventSlug());
			query += " AND blacklist.active = 1)";
		}

		query += " GROUP BY mail._id ";
		query += "ORDER BY mail.updated_time DESC ";

		return mSqliteDatabase.rawQuery(query, null);
	}

	/**
	 * Removes every mail of one event in a single statement, without a transaction.
	 */
	public void deleteAllMails(String eventSlug) {
		mSqliteDatabase.delete("mail", "event_slug = ?", new String[]{eventSlug});
	}

	/**
	 * Appointments and meetings with status 0 or 1, each with the current user's response status
	 * taken from a child meeting_response mail.
	 */
	public Cursor retrieveMeetingsAndAppointments() {

		String meeting_response_alias = "meeting_response";
		String meeting_response_status = "meeting_response_status";

		String query = "SELECT mail.*, ";
		query += meeting_response_alias + ".status AS " + meeting_response_status + " ";
		query += " FROM mail ";
		// The self-join on mail with parent = mail._id finds the user's reply; without one,
		// meeting_response_status is null.
		query += "LEFT JOIN mail AS " + meeting_response_alias + " ON ";
		query += " " + meeting_response_alias + ".type = 'meeting_response' ";
		query += "AND " + meeting_response_alias + ".parent=mail._id ";
		query += "AND " + meeting_response_alias + ".from_person=" + User.getParticipantId() + " ";
		query += "AND " + meeting_response_alias + ".event_slug = mail.event_slug ";
		query += "WHERE (mail.type = 'appointment' ";
		query += "OR ( mail.type = 'meeting' AND mail.status in (1, 0))) ";
		query += " AND mail.event_slug = '" + AppgradeApplication.getEventSlugWithUnifiedLogin() + "'";
		query += " GROUP BY mail._id";
		return mSqliteDatabase.rawQuery(query, null);
	}

	/**
	 * Reads one mail from the slug chosen by getEventSlugWithUnifiedLogin rather than the current
	 * slug.
	 */
	public Cursor retrieveMailById(long mailId) {
		return mSqliteDatabase.query("mail", new String[] {"_id", "name", "info", "type", "startdate", "enddate", "createddate", "status", "local", "alarm", "from_person", "ext_id", "mandatory", "updated_time", "event_slug"}, "_id = ? AND event_slug = ?",
				new String[] {String.valueOf(mailId), AppgradeApplication.getEventSlugWithUnifiedLogin()}, null, null, null);
	}

	/**
	 * Latest response by createddate; createddate is TEXT, so ordering is textual.
	 */
	public Cursor retrieveMeetingResponseByMeetingId(long person_id, long meeting_id) {

		String query = "SELECT * FROM mail ";
		query += "WHERE  parent = " + meeting_id + " AND type ='meeting_response' AND from_person = " + person_id;
		query += " AND event_slug ='" + AppgradeApplication.getCurrentEventSlug() + "'";
		query += " ORDER BY createddate DESC  LIMIT 1";

		return mSqliteDatabase.rawQuery(query, null);
	}

	/**
	 * A whole thread: the root mail plus its replies, oldest first, with sender details and
	 * blocked senders removed.
	 */
	public Cursor retrieveMailsByParentId(long parent, String eventSlug) {

		String query = "SELECT mail.* ,";
		query += "person.name AS person_name, person.type AS person_type, person.photo AS person_photo";

		query += " FROM mail";
		query += " INNER JOIN person ON person._id = mail.from_person AND person.event_slug = '" + eventSlug + "'";
		// Matching either the parent or the id returns the root message together with its replies.
		query += " WHERE (mail.parent = " + parent + " OR mail._id = " + parent + ")";
		query += " AND mail.event_slug='" + eventSlug + "'";

		// This ensures that user isn't able to see messages from their blacklist.
		if (User.isLoggedIn()){
			query += " AND mail.from_person NOT IN (SELECT blacklist.link FROM blacklist ";
			query += "WHERE blacklist.event_slug = '" + eventSlug + "' ";
			query += "AND blacklist.from_person = " + User.getParticipantId(eventSlug);
			query += " AND blacklist.mode = 'person' AND blacklist.active = 1 UNION ";
			query += " SELECT blacklist.from_person FROM blacklist ";
			query += "WHERE blacklist.event_slug = '" + eventSlug + "' ";
			query += "AND blacklist.mode = 'person' AND blacklist.link = " + User.getParticipantId(eventSlug);
			query += " AND blacklist.active = 1)";
		}

		query += " ORDER BY mail.createddate";

		return mSqliteDatabase.rawQuery(query, null);
	}

	/**
	 * Names of the thread's participants other than the user, sorted by name.
	 */
	public Cursor retrievePersonByThreadId(long id, String eventSlug) {

		String query = "SELECT person.name";
		query += " FROM person INNER JOIN rel_person_mail";
		query += " ON rel_person_mail.mail_id = " + id + " AND rel_person_mail.event_slug='" + eventSlug + "'";
		query += " WHERE person._id = rel_person_mail.person_id AND person._id != " + User.getParticipantId(eventSlug);
		query += " AND person.event_slug='" + eventSlug + "' ORDER BY person.name";

		return mSqliteDatabase.rawQuery(query, null);
	}

	/**
	 * Raw participant ids of a thread, the user's own id included.
	 */
	public Cursor retrievePersonIdByThreadId(long id, String eventSlug) {
		String query = "SELECT person_id FROM rel_person_mail";
		query += " WHERE mail_id = " + id + " AND event_slug='" + eventSlug + "'";
		return mSqliteDatabase.rawQuery(query, null);
	}

	/**
	 * company_name is returned a second time as additional_info; retrievePersonByMailId fills the
	 * same alias with a bookmark value instead.
	 */
	public Cursor retrievePersonByOnGoingId(long ongoing_id, String eventSlug) {
		String query = "SELECT person.*, person.company_name as additional_info FROM person";
		query += " INNER JOIN rel_ongoing_person ON rel_ongoing_person.person_id = _id AND rel_ongoing_person.ongoing_id = " + ongoing_id + " AND rel_ongoing_person.event_slug=person.event_slug";
		query += " WHERE person.event_slug='" + eventSlug + "'";
		query += " ORDER BY person.name ASC";
		return mSqliteDatabase.rawQuery(query, null);
	}

	public Cursor retrievePersonById(long personId) {
		return retrievePersonById(personId, AppgradeApplication.getCurrentEventSlug());
	}

	/**
	 * The id is concatenated and the slug bound; at most one row exists per (_id, event_slug).
	 */
	public Cursor retrievePersonById(long personId, String slug) {
		String query = "SELECT * ";
		query += " FROM person WHERE _id = " + personId + " AND event_slug = ?";
		return mSqliteDatabase.rawQuery(query, new String[] {slug});
	}

	/**
	 * Finds the person id for an apid within the app's own event slug.
	 */
	public Cursor retrieveIdFromParentByApid(String apid) {
		String query = "SELECT _id FROM person WHERE apid = ? AND event_slug = ?";
		return mSqliteDatabase.rawQuery(query, new String[] {apid, AppgradeApplication.getAppEventSlug()});
	}

	public Cursor retrieveSubeventById(long subeventId, String eventSlug) {
		String query = "SELECT subevent.*  FROM subevent WHERE subevent._id = " + subeventId + " AND event_slug = ?";
		return mSqliteDatabase.rawQuery(query, new String[] {eventSlug});
	}

	/**
	 * Custom URLs are looked up only among subevents stored under the app's event slug.
	 */
	public Cursor retrieveSubeventByCustomURL(String customUrl) {
		String query = "SELECT * FROM subevent WHERE custom_url = ? AND event_slug = '" + AppgradeApplication.getAppEventSlug() + "'";
		return mSqliteDatabase.rawQuery(query, new String[] {String.valueOf(customUrl)});
	}

	/**
	 * Same as retrieveSubeventById but using the parent slug from the "event_parent" resource.
	 */
	public Cursor retrieveSubeventByIdUsingParentSlug(long subeventId) {
		String query = "SELECT subevent.*  FROM subevent WHERE subevent._id = " + subeventId + " AND event_slug = '" + ResourceManager.getString("event_parent", AppgradeApplication.getCurrentEventSlug()) + "'";
		return mSqliteDatabase.rawQuery(query, null);
	}

	/**
	 * Matches slug across every event_slug, so several rows may come back.
	 */
	public Cursor retrieveSubeventBySlug(String slug) {
		String query = "SELECT * FROM subevent WHERE slug = ?";
		return mSqliteDatabase.rawQuery(query, new String[] {slug});
	}

	/**
	 * Every subevent of every event, unordered.
	 */
	public Cursor retrieveAllSubevents() {
		String query = "SELECT * FROM subevent";
		return mSqliteDatabase.rawQuery(query, null);
	}

	/**
	 * Deletes the note, then its relations and attachments in the current event. Each delete is
	 * separate, so a failure midway can leave relations or attachments behind.
	 */
	public void deleteNote(Note note) {

		mSqliteDatabase.delete("note", "_id = ? AND event_slug = ?", new String[] {String.valueOf(note.getId()), AppgradeApplication.getCurrentEventSlug()});

		deleteNoteRelations(note.getId());

		deleteAttachment("note", String.valueOf(note.getId()));
	}

	/**
	 * link is passed as a string; the attachment link column's integer affinity converts it so the
	 * comparison matches.
	 */
	private void deleteAttachment(String mode, String link) {
		mSqliteDatabase.delete("attachment", "mode = ? AND link = ? AND event_slug = ?", new String[] {mode, link, AppgradeApplication.getCurrentEventSlug()});
	}

	private void deleteNoteRelations(long noteId) {
		mSqliteDatabase.delete("note_relation", "note_id = ? AND event_slug = ?", new String[] {String.valueOf(noteId), AppgradeApplication.getCurrentEventSlug()});
	}

	/**
	 * Updates the text and sync fields, then replaces the note's attachments and relations
	 * wholesale by deleting and reinserting them; pub_date is not changed.
	 */
	public void updateNote(Note note) {
		ContentValues values = new ContentValues();
		values.put("name", note.getName());
		values.put("info", note.getInfo());
		values.put("ralf_id", note.getRalfId());
		values.put("sync", note.isSynced());
		values.put("active", note.getActive());

		mSqliteDatabase.update("note", values, "_id = ? AND event_slug = ?", new String[] {String.valueOf(note.getId()), AppgradeApplication.getCurrentEventSlug()});

		createAttachments("note", note.getId(), note.getPhotoArrayList());
		createNoteRelations(note);
	}

	/**
	 * Deleting first makes repeated saves idempotent. Each key of the assoc map is a mode, and
	 * every id in its list becomes one note_relation row.
	 */
	private void createNoteRelations(Note note) {
		deleteNoteRelations(note.getId());

		for (String key : note.getAssocHashMap().keySet()) {
			for (Long relation : note.getAssocHashMap().get(key)) {
				ContentValues values = new ContentValues();
				values.put("event_slug", AppgradeApplication.getCurrentEventSlug());
				values.put("mode", key);
				values.put("link", relation);
				values.put("note_id", note.getId());

				mSqliteDatabase.insert("note_relation", null, values);
			}
		}
	}

	/**
	 * Inserts the note and writes the new id back into the model before attachments and relations,
	 * because both are keyed by note_id.
	 */
	public long createNote(Note note) {
		ContentValues values = new ContentValues();
		values.put("event_slug", AppgradeApplication.getCurrentEventSlug());
		values.put("name", note.getName());
		values.put("info", note.getInfo());
		values.put("sync", note.isSynced());
		values.put("active", note.getActive());
		values.put("pub_date", note.getPubDate());

		long noteId = mSqliteDatabase.insert("note", null, values);

		// setId must run before createAttachments and createNoteRelations, which read
		// note.getId().
		note.setId(noteId);

		createAttachments("note", note.getId(), note.getPhotoArrayList());
		createNoteRelations(note);

		return noteId;
	}

	/**
	 * Active notes of the current event, newest first.
	 */
	public Cursor retrieveAllNotes() {
		String orderBy;
		orderBy = "pub_date DESC";

		return mSqliteDatabase.query("note", null, "active = 1 AND event_slug = ?", new String[] {AppgradeApplication.getCurrentEventSlug()}, null, null, orderBy);
	}

	public Cursor retrieveNoteById(long id) {
		String query = "SELECT * FROM note WHERE _id = ? AND event_slug = ?";

		return mSqliteDatabase.rawQuery(query, new String[] {String.valueOf(id), AppgradeApplication.getCurrentEventSlug()});
	}

	/**
	 * One row per related mode with its number of links, for example person 3 and company 1.
	 */
	public Cursor retrieveNoteAssocCount(long id) {
		String query = "SELECT mode, COUNT(*) as count FROM note_relation WHERE note_id = ? AND event_slug = ? GROUP BY mode";

		return mSqliteDatabase.rawQuery(query, new String[] {String.valueOf(id), AppgradeApplication.getCurrentEventSlug()});
	}

	public Cursor retrieveNoteAssoc(long id) {
		String query = "SELECT mode, link FROM note_relation WHERE note_id= ? AND event_slug = ?";

		return mSqliteDatabase.rawQuery(query, new String[] {String.valueOf(id), AppgradeApplication.getCurrentEventSlug()});
	}

	public Cursor retrieveAttachByEntityId(String mode, long id) {
		return retrieveAttachByEntityId(mode, id, AppgradeApplication.getCurrentEventSlug());
	}

	public Cursor retrieveAttachByEntityId(String mode, long id, String eventSlug) {
		String query = "SELECT _id, source FROM attachment WHERE link = ? AND mode = ? AND event_slug = ?";

		return mSqliteDatabase.rawQuery(query, new String[] {String.valueOf(id), mode, eventSlug});
	}

	/**
	 * Private variant that replaces the attachments and marks each new one as unsynced (sync 0).
	 */
	private void createAttachments(String mode, long linkId, List<String> photoList) {
		deleteAttachment(mode, String.valueOf(linkId));

		for (String photoPath : photoList) {
			createAttachment(mode, linkId, photoPath);
		}
	}

	/**
	 * Public variant that replaces the attachments but lets the caller choose the sync flag.
	 */
	public void createAttachments(String mode, long linkId, List<String> photoList, boolean sync) {
		deleteAttachment(mode, String.valueOf(linkId));

		for (String photoPath : photoList) {
			createAttachment(mode, linkId, photoPath, sync);
		}
	}

	/**
	 * Inserts one attachment under the current event slug; the boolean is stored as 1 or 0.
	 */
	private void createAttachment(String mode, long linkId, String photoPath, boolean sync) {
		ContentValues values = new ContentValues();
		values.put("event_slug", AppgradeApplication.getCurrentEventSlug());
		values.put("source", photoPath);
		values.put("link", linkId);
		values.put("mode", mode);
		values.put("sync", sync);

		mSqliteDatabase.insert("attachment", null, values);
	}

	private void createAttachment(String mode, long linkId, String photoPath) {
		ContentValues values = new ContentValues();
		values.put("event_slug", AppgradeApplication.getCurrentEventSlug());
		values.put("source", photoPath);
		values.put("link", linkId);
		values.put("mode", mode);
		values.put("sync", 0);

		mSqliteDatabase.insert("attachment", null, values);
	}

	/**
	 * Notes in the current event linked to a given entity through note_relation.
	 */
	public Cursor retrieveNoteByEntityId(String mode, long entityId) {
		String query = "SELECT note.* ";
		query += "  FROM note INNER JOIN note_relation ON note_relation.note_id=note._id ";
		query += "AND note_relation.mode ='" + mode + "' ";
		query += "AND note_relation.link = " + entityId + " ";
		query += "AND note_relation.event_slug = note.event_slug ";
		query += "WHERE note.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

		return mSqliteDatabase.rawQuery(query, null);
	}

	/**
	 * Inserts the lead, stores the id on the model, then adds a photo attachment only when the
	 * photo path is non-empty.
	 */
	public long createLead(Lead lead) {
		ContentValues values = createContentValuesForLead(lead);
		long leadId = mSqliteDatabase.insert("lead", null, values);

		lead.setId(leadId);

		if (!TextUtils.isEmpty(lead.getPhoto())) {
			createAttachment("lead", lead.getId(), lead.getPhoto());
		}

		return leadId;
	}

	/**
	 * Rewrites every lead column. It always drops the old attachment first, so clearing the photo
	 * on the model removes it from the database.
	 */
	public void updateLead(Lead lead) {
		ContentValues values = createContentValuesForLead(lead);

		mSqliteDatabase.update("lead", values, "_id = ? AND event_slug = ?", new String[] {String.valueOf(lead.getId()), AppgradeApplication.getCurrentEventSlug()});

		// Runs even when the new photo is empty, so a removed photo does not linger.
		deleteAttachment("lead", String.valueOf(lead.getId()));

		if (!TextUtils.isEmpty(lead.getPhoto())) {
			createAttachment("lead", lead.getId(), lead.getPhoto());
		}
	}

	/**
	 * Shared by create and update so both write the same column set, including event_slug taken
	 * from the current event. search_ascii is rebuilt each time from name, company, job title and
	 * info.
	 */
	ContentValues createContentValuesForLead(Lead lead) {
		ContentValues values = new ContentValues();
		values.put("ralf_id", lead.getRalfId());
		values.put("event_slug", AppgradeApplication.getCurrentEventSlug());
		values.put("sync", lead.isSynced());
		values.put("active", lead.getActive());
		values.put("credential_id", lead.getCredentialId());
		values.put("scanned_info", lead.getScannedInfo());
		values.put("job_title", lead.getJobTitle());
		values.put("company_name", lead.getCompanyName());
		values.put("type", lead.getType());
		values.put("name", lead.getName());
		values.put("info", lead.getInfo());
		values.put("person_id", lead.getPersonId());
		values.put("from_person", lead.getFromPerson());
		values.put("team", lead.getTeam());
		values.put("phone", lead.getPhone());
		values.put("email", lead.getEmail());
		values.put("city", lead.getCity());
		values.put("state", lead.getState());
		values.put("country", lead.getCountry());
		values.put("pub_date", lead.getPubDate());
		values.put("credential_type", lead.getCredentialType());

		// Missing parts become "" but the separating spaces stay. Example: name "Ann", company
		// null, job "CTO", info null gives "Ann  CTO " before StringNormalizer.normalize.
		String searchableNames = !TextUtils.isEmpty(lead.getName()) ? lead.getName() : "";
		searchableNames += " " + (!TextUtils.isEmpty(lead.getCompanyName()) ? lead.getCompanyName() : "");
		searchableNames += " " + (!TextUtils.isEmpty(lead.getJobTitle()) ? lead.getJobTitle() : "");
		searchableNames += " " + (!TextUtils.isEmpty(lead.getInfo()) ? lead.getInfo() : "");

		values.put("search_ascii", StringNormalizer.normalize(searchableNames));

		return values;
	}

	/**
	 * Removes the lead and its attachments in the current event.
	 */
	public void deleteLead(Lead lead) {
		mSqliteDatabase.delete("lead", "_id = ? AND event_slug = ?", new String[] {String.valueOf(lead.getId()), AppgradeApplication.getCurrentEventSlug()});
		deleteAttachment("lead", String.valueOf(lead.getId()));
	}

	public Cursor retrieveWebviewById(long id) {
		return mSqliteDatabase.query("webview", new String[] {"_id", "name", "info", "sort", "type", "mode"}, "_id = ? AND event_slug = ?",
				new String[] {String.valueOf(id), AppgradeApplication.getCurrentEventSlug()}, null, null, null);
	}

	/**
	 * A null search becomes "", so LIKE '%%' matches every row with a non-null search_ascii.
	 */
	public Cursor retrieveWebviewByType(String type, String search) {
		if (search == null) search = "";

		return mSqliteDatabase.query("webview", new String[] {"_id", "name", "info", "icon", "sort", "type", "search_ascii", "mode"},
				"search_ascii LIKE ? AND type = ? AND event_slug = ?", new String[] {"%" + search + "%", type, AppgradeApplication.getCurrentEventSlug()}, null, null, "sort");
	}

	/**
	 * @param type
	 *            comma-separated list of quoted entry types
	 * @param offset
	 *            page index, 20 entries per page
	 * @return entries by type sorted by date
	 */
	public Cursor retrieveEntries(String type, long offset) {
		// Feed query: entries of the listed types with like and comment counters and the user's
		// own like. Unpublished entries are hidden, and entries by blocked people are dropped.
		String query = "";

		String blacklistQueryFilter = "";
		if (User.isLoggedIn()) {
			blacklistQueryFilter += " AND entry.from_person NOT IN (SELECT blacklist.link FROM blacklist ";
			blacklistQueryFilter += "WHERE blacklist.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "' ";
			blacklistQueryFilter += "AND blacklist.from_person = " + User.getParticipantId();
			blacklistQueryFilter += " AND blacklist.mode = 'person' AND blacklist.active = 1 UNION ";
			blacklistQueryFilter += " SELECT blacklist.from_person FROM blacklist ";
			blacklistQueryFilter += "WHERE blacklist.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "' ";
			blacklistQueryFilter += "AND blacklist.mode = 'person' AND blacklist.link = " + User.getParticipantId();
			blacklistQueryFilter += " AND blacklist.active = 1)";
		}

		// Add person tables to query.
		String personSelect = "";
		String personTable = "";
		String personWhere = "";

		// person_post entries need author details, so the person join is added only when that type
		// is requested.
		if (type.contains("person_post")) {
			personSelect = ", person._id AS person_id, person.name AS person_name, person.photo AS person_photo ";
			personTable = " LEFT JOIN person ON person._id=entry.from_person AND person.event_slug = entry.event_slug";

			// Keeps person_post entries only when their author row exists, while entries of other
			// types pass unchanged.
			personWhere = " AND " + "((entry.type = 'person_post' AND person._id IS NOT NULL) OR ";
			personWhere += "entry.type != 'person_post')";
		}

		String eventSlug = " AND entry.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

		// For push entries under unified login the slug filter is dropped, so pushes from every
		// event appear in the feed.
		if (type.contains("push") && ResourceManager.getFlag("event_unified_login_enable", AppgradeApplication.getAppEventSlug())) {
			eventSlug = "";
		}

		// The counters and the user's like join on entry.event_slug, so the right rows are found
		// even when the slug filter is dropped.
		String like = " LEFT JOIN bookmark_count AS like_count ";
		like += " ON like_count.link = entry.";
		like += "_id";
		like += " AND like_count.mode = 'entry'";
		like += " AND like_count.type = 'like' ";
		like += " AND like_count.event_slug = entry.event_slug ";

		like += "LEFT JOIN bookmark_count AS comment_count ";
		like += "ON comment_count.link = entry.";
		like += "_id";
		like += " AND comment_count.mode = 'entry'";
		like += " AND comment_count.type = 'comment' ";
		like += " AND comment_count.event_slug = entry.event_slug ";

		like += "LEFT JOIN bookmark ON bookmark.link=entry._id ";
		like += "AND bookmark.mode = 'entry' ";
		like += "AND bookmark.type = 'like' ";
		like += "AND bookmark.active = 1 ";
		like += "AND bookmark.from_person = " + User.getParticipantId() + " ";
		like += "AND bookmark.event_slug = entry.event_slug ";

		query = "SELECT entry.*, ";
		query += "like_count.count AS like_count, ";
		query += "comment_count.count AS comment_count, ";
		query += "bookmark.active AS " + "bookmark_like_active, ";
		query += "bookmark._id AS " + "bookmark_like_id, ";
		query += "bookmark.ralf_id AS " + "bookmark_like_ralf_id ";
		query += personSelect;
		query += " FROM entry" + personTable + like;
		query += " WHERE entry.type IN (" + type + ")";
		// Entries scheduled for the future stay hidden until their pub_date passes.
		query += " AND entry.pub_date <= " + Calendar.getInstance().getTimeInMillis() / 1000l;
		query += eventSlug;
		query += personWhere;
		query += blacklistQueryFilter;

		// Grouping by both keys keeps one row per entry even when the feed spans several events
		// with overlapping ids.
		query += " GROUP BY entry._id, entry.event_slug";
		// Pinned entries come first. In SQLite NULL sorts lowest, so unpinned entries follow in
		// DESC order, each tier newest first.
		query += " ORDER BY entry.pin_date DESC, ";
		query += "entry.pub_date DESC";
		query += " LIMIT 20 OFFSET " + (offset * 20L);

		return mSqliteDatabase.rawQuery(query, null);
	}

	/**
	 * Links attached to one entity in the given event.
	 */
	public Cursor retrieveHyperlinksByEntityId(String mode, long id, String eventSlug) {
		return mSqliteDatabase.query("hyperlink", new String[] {"_id", "icon", "name", "url"}, "mode =? AND "
				+ "link =? AND event_slug = ?", new String[] {mode, String.valueOf(id), eventSlug}, null, null, null);
	}

	/**
	 * Static, so it uses the shared handle directly. It only updates; if no updateTable row exists
	 * for this type and slug, nothing is written.
	 */
	public static void updateLastUpdateForTable(String table, long lastUpdate, String slug) {
		ContentValues values = new ContentValues();
		values.put("lastUpdate", lastUpdate);

		mSqliteDatabase.update("updateTable", values, "type = ? AND event_slug = ?", new String[] {table, slug});
	}

	/**
	 * Assigns anonymous bookmarks (from_person 0) of the current event to the logged-in
	 * participant.
	 */
	public void updateUserIdFromBookmarks() {
		ContentValues values = new ContentValues();
		values.put("from_person", User.getParticipantId());

		mSqliteDatabase.update("bookmark", values, "from_person =? AND event_slug =?", new String[] {"0", AppgradeApplication.getCurrentEventSlug()});
	}

	/**
	 * Reverses the previous method for one event, setting the participant's bookmarks back to
	 * from_person 0.
	 */
	public void removeUserIdFromBookmarks(String slug) {
		ContentValues values = new ContentValues();
		values.put("from_person", "0");

		mSqliteDatabase.update("bookmark", values, "from_person =? AND event_slug =?", new String[] {String.valueOf(User.getParticipantId(slug)), slug});
	}

	/**
	 * Deletes recommendation bookmarks of every person in the event, not only the user's.
	 */
	public void removeUserRecommendations(String slug) {
		mSqliteDatabase.delete("bookmark", "type=? " + " AND event_slug =?", new String[] {"recommendation", slug});
	}

	public void removeUserRSVP(String slug) {
		mSqliteDatabase.delete("bookmark", "type=? " + " AND event_slug =?", new String[] {"rsvp", slug});
	}

	public void removeUserPollAnswers(String slug) {
		mSqliteDatabase.delete("bookmark", "type=? " + " AND event_slug =?", new String[] {"poll_answer", slug});
	}

	public void removeUserRatings(String slug) {
		mSqliteDatabase.delete("bookmark", "type=? " + " AND event_slug =?", new String[] {"rating", slug});
	}

	public void removeUserAccessedEvents(String slug) {
		mSqliteDatabase.delete("bookmark", "type=? " + " AND event_slug =?", new String[] {"accessed", slug});
	}

	/**
	 * The menu row with the lowest sort value for a type, as mode and link.
	 */
	public Cursor retrieveFirstMenu(String type) {
		String query = "SELECT mode,link FROM menu WHERE type =? AND event_slug = ?  ORDER BY sort LIMIT 1 ";
		return mSqliteDatabase.rawQuery(query, new String[] {type, AppgradeApplication.getCurrentEventSlug()});
	}

	/**
	 * getCount forces the query to run to its end; any menu row for the slug means the event's
	 * data is present.
	 */
	public boolean hasMenuByEventSlug(String eventSlug){

		String query = "SELECT * FROM menu WHERE menu.event_slug=?";
		Cursor cursor = mSqliteDatabase.rawQuery(query, new String[] {eventSlug});

		int num = cursor.getCount();
		cursor.close();

		return (num > 0);
	}

	public Cursor retrieveMenuByLink(String linkId) {
		String query = "SELECT * FROM menu WHERE link=? AND event_slug =?";
		return mSqliteDatabase.rawQuery(query, new String[] {linkId, AppgradeApplication.getCurrentEventSlug()});
	}

	/**
	 * App-level settings are stored as meta rows with mode 'app' and link '0'; returns "" when
	 * none exists.
	 */
	public String retrieveResource(String name, String slug) {
		String query = "SELECT * ";
		query += "FROM meta ";
		query += "WHERE mode = ? ";
		query += " AND link =? ";
		query += " AND name =? ";
		query += " AND event_slug =?";

		// Only the first row is read, since (mode, link, name, event_slug) is the meta key.
		Cursor cursor = mSqliteDatabase.rawQuery(query, new String[] {"app", "0", name, slug});

		String value = "";

		if (cursor.moveToFirst()) {
			value = cursor.getString(cursor.getColumnIndex("info"));
		}
		cursor.close();
		return value;
	}

	/**
	 * Sessions hosted by one company, sorted by name.
	 */
	public Cursor retrieveOnGoingsByCompanyId(long company_id, String slug) {
		return mSqliteDatabase.rawQuery("SELECT * FROM ongoing WHERE company = ? AND event_slug = ? ORDER BY name ASC", new String[] {String.valueOf(company_id), slug});
	}

	/**
	 * Products of one company with their thumbnail path, one row per product.
	 */
	public Cursor retrieveProductsByCompanyId(long company_id, String slug) {
		String query = "SELECT product.*, attachment.source AS attachment_source";
		query += " FROM product ";
		query += "LEFT JOIN attachment ON ";
		query += "attachment.link = product._id AND ";
		query += "attachment.type = 'thumbnail' AND ";
		query += "attachment.mode = 'product' ";
		query += "AND attachment.event_slug = product.event_slug ";
		query += "WHERE company = " + company_id;
		query += " AND product.event_slug = '" + slug + "'";
		query += " GROUP BY product._id";
		query += " ORDER BY product.name COLLATE LOCALIZED ASC";

		return mSqliteDatabase.rawQuery(query, null);
	}

	/**
	 * Builds "1,2,3," and removes the trailing comma. ids must be non-empty: with an empty array
	 * the substring end becomes -1 and a StringIndexOutOfBoundsException is thrown.
	 */
	public Cursor retrieveAllPersonsById(long[] ids) {

		int len = ids.length;
		String id = "";
		for (int i = 0; i < len; i++) {
			id = id + ids[i] + ",";
		}

		String query = "SELECT * FROM person WHERE _id IN (" + id.substring(0, (id.length() - 1)) + ") AND event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

		return mSqliteDatabase.rawQuery(query, null);
	}

	/**
	 * Participants of the current event who accept meetings, excluding the user, unnamed people
	 * and blocked people in either direction.
	 */
	public Cursor retrieveAllParticipants(String search) {

		String blacklistQueryFilter = "";
		if (User.isLoggedIn()) {
			blacklistQueryFilter += " AND person._id NOT IN (SELECT blacklist.link FROM blacklist ";
			blacklistQueryFilter += "WHERE blacklist.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "' ";
			blacklistQueryFilter += "AND blacklist.from_person = " + User.getParticipantId();
			blacklistQueryFilter += " AND blacklist.mode = 'person' AND blacklist.active = 1 UNION ";
			blacklistQueryFilter += " SELECT blacklist.from_person FROM blacklist ";
			blacklistQueryFilter += "WHERE blacklist.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "' ";
			blacklistQueryFilter += "AND blacklist.mode = 'person' AND blacklist.link = " + User.getParticipantId();
			blacklistQueryFilter += " AND blacklist.active = 1)";
		}

		String searchQuery = "";
		String[] searchArgs = null;
		if (!TextUtils.isEmpty(search)) {
			searchQuery = " AND person.search_ascii LIKE ? ";
			searchArgs = new String[] {"%" + search + "%"};
		}

		String query = "SELECT person.* ";
		query += "FROM person ";
		query += "WHERE person.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "' ";
		query += "AND person.type = 'participant' ";
		query += "AND person._id != " + User.getParticipantId() + " ";
		query += searchQuery;
		query += "AND person.is_available_for_meeting = 1 ";
		query += "AND person.name IS NOT NULL ";
		query += "AND person.name != ''";
		query += blacklistQueryFilter;
		query += " ORDER BY person.name COLLATE LOCALIZED ASC";

		return mSqliteDatabase.rawQuery(query, searchArgs);
	}

	/**
	 * Participants in the app's event who also share another event with the user, found by apid
	 * and filtered like retrieveAllParticipants.
	 */
	public Cursor retrieveAllParticipantsByApid(String search) {

		String blacklistQueryFilter = "";
		if (User.isLoggedIn()) {
			blacklistQueryFilter += " AND p1._id NOT IN (SELECT blacklist.link FROM blacklist ";
			blacklistQueryFilter += "WHERE blacklist.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "' ";
			blacklistQueryFilter += "AND blacklist.from_person = " + User.getParticipantId();
			blacklistQueryFilter += " AND blacklist.mode = 'person' AND blacklist.active = 1 UNION ";
			blacklistQueryFilter += " SELECT blacklist.from_person FROM blacklist ";
			blacklistQueryFilter += "WHERE blacklist.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "' ";
			blacklistQueryFilter += "AND blacklist.mode = 'person' AND blacklist.link = " + User.getParticipantId();
			blacklistQueryFilter += " AND blacklist.active = 1)";
		}

		// The user's own apid, read from their person row in the current event.
		String apidFilter = "";
		apidFilter += "(";
		apidFilter += "SELECT apid ";
		apidFilter += "FROM person ";
		apidFilter += "WHERE _id = " + User.getParticipantId() + " ";
		apidFilter += "AND event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";
		apidFilter += ")";


		// Every other event slug in which a person with the user's apid is registered.
		String eventSlugFilter = "";
		eventSlugFilter += "(";
		eventSlugFilter += "SELECT DISTINCT event_slug ";
		eventSlugFilter += "FROM person p3 ";
		eventSlugFilter += "WHERE p3.apid = " + apidFilter + " ";
		eventSlugFilter += "AND p3.event_slug != '" + AppgradeApplication.getAppEventSlug() + "'";
		eventSlugFilter += ")";

		// Apids of everyone registered in those other events. Example: the user is in events A and
		// B, and C is the app slug; everyone in A or B with a non-empty apid qualifies.
		String apidFilterPersonMemberOfOtherEvent = "";
		apidFilterPersonMemberOfOtherEvent += "(";
		apidFilterPersonMemberOfOtherEvent += "SELECT DISTINCT ";
		apidFilterPersonMemberOfOtherEvent += " p2.apid ";
		apidFilterPersonMemberOfOtherEvent += "FROM person p2 ";
		apidFilterPersonMemberOfOtherEvent += "WHERE ";
		apidFilterPersonMemberOfOtherEvent += " p2.event_slug != '" + AppgradeApplication.getAppEventSlug() + "' ";
		apidFilterPersonMemberOfOtherEvent += "AND ";
		apidFilterPersonMemberOfOtherEvent += " p2.event_slug IN " + eventSlugFilter + " ";
		apidFilterPersonMemberOfOtherEvent += "AND ";
		apidFilterPersonMemberOfOtherEvent += " p2.apid != ''";
		apidFilterPersonMemberOfOtherEvent += ")";


		String searchQuery = "";
		String[] searchArgs = null;
		if (!TextUtils.isEmpty(search)) {
			searchQuery = " AND p1.search_ascii LIKE ? ";
			searchArgs = new String[] {"%" + search + "%"};
		}

		String categoryRelation = "categoryRelation";
		String categoryTable = "category";
		String query = "SELECT p1.*, " + categoryTable + ".name AS category_name, " + categoryTable + ".color AS category_color ";

		query += "FROM person p1 ";

		query += "LEFT JOIN categoryRelation AS " + categoryRelation;
		query += " ON  " + categoryRelation + ".mode = 'person' ";
		query += "AND " + categoryRelation + ".link = p1._id";
		query += " AND " + categoryRelation + ".event_slug = p1.event_slug ";

		query += "LEFT JOIN " + categoryTable + " AS " + categoryTable + " ON  " + categoryTable + "._id = ";
		query += categoryRelation + ".category_id AND ";
		query += categoryTable + ".color NOT NULL ";
		query += " AND " + categoryTable + ".color!= '' ";
		query += "AND " + categoryTable + ".event_slug = p1.event_slug";

		query += " WHERE ";
		query += " p1.event_slug = '" + AppgradeApplication.getAppEventSlug() + "' ";
		query += "AND ";
		query += " p1.type = 'participant' ";
		query += "AND ";
		query += " p1._id != " + User.getParticipantId(AppgradeApplication.getAppEventSlug()) + " ";
		query += searchQuery;
		query += "AND ";
		query += " p1.is_available_for_meeting = 1 ";
		query += "AND ";
		query += " p1.name IS NOT NULL ";
		query += "AND ";
		query += " p1.name != ''";
		query += " AND ";
		// The apid set decides who appears: only app-event participants whose apid also shows up
		// in an event the user shares.
		query += " p1.apid IN " + apidFilterPersonMemberOfOtherEvent + " ";
		query += blacklistQueryFilter;
		query += " ORDER BY ";
		query += " p1.name COLLATE LOCALIZED ASC";

		return mSqliteDatabase.rawQuery(query, searchArgs);
	}

	/**
	 * People belonging to one company, sorted by name.
	 */
	public Cursor retrievePersonsByCompanyId(long company_id, String slug) {
		return mSqliteDatabase.rawQuery("SELECT * FROM person WHERE company = ? AND event_slug = ? ORDER BY name ASC", new String[] {String.valueOf(company_id), slug});
	}

	public String retrieveMeta(String mode, long link, String name) {
		return retrieveMeta(mode, link, name, AppgradeApplication.getCurrentEventSlug());
	}

	/**
	 * Entity-level meta only (type 'entity_meta'). Returns "" when absent, or the stored info,
	 * which may be null.
	 */
	public String retrieveMeta(String mode, long link, String name, String eventSlug) {
		String query = "SELECT * FROM meta WHERE mode = ? AND link =? AND name =? AND type =? AND event_slug =?";
		Cursor cursor = mSqliteDatabase.rawQuery(query, new String[] {mode, String.valueOf(link), name, "entity_meta", eventSlug});
		String value = "";

		if (cursor.moveToFirst()) value = cursor.getString(cursor.getColumnIndex("info"));
		cursor.close();

		return value;
	}

	/**
	 * Generic id-name-type lookup for any table; an empty slug falls back to the current event.
	 */
	public Cursor retrieveByTableAndId(String table, long id, String slug) {
		String query = "SELECT _id,name, type FROM " + table + " WHERE _id = " + id + " AND event_slug = '" + (TextUtils.isEmpty(slug) ? AppgradeApplication.getCurrentEventSlug() : slug) + "' ";
		return mSqliteDatabase.rawQuery(query, null);
	}

	public void deleteHyperlink(String mode, long linkId, String slug) {
		mSqliteDatabase.delete("hyperlink", "mode = ? AND link =? AND event_slug =?",
				new String[] {mode, String.valueOf(linkId), slug});
	}

	/**
	 * A fresh random order on every call, so repeated calls show recommendations in different
	 * orders.
	 */
	public Cursor retrieveRandomRecommendations() {
		String query = "SELECT * FROM bookmark WHERE type = 'recommendation' ";
		query += "AND event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "' ";
		query += "ORDER BY random()";
		return mSqliteDatabase.rawQuery(query, null);
	}

	/**
	 * Generic row loader with one attachment path. An entity with several attachments returns one
	 * row per attachment.
	 */
	public Cursor retrieveEntityById(String table, long id) {

		String query = "SELECT " + table + ".*, attachment.source AS attachment_source";
		query += " FROM " + table + " LEFT JOIN attachment ON ";
		query += "attachment.link = " + table + "._id AND ";
		query += "attachment.mode = '" + table + "' ";
		query += " AND attachment.event_slug = " + table + ".event_slug ";
		query += "WHERE " + table + "._id=" + id;
		query += " AND " + table + ".event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "' ";
		return mSqliteDatabase.rawQuery(query, null);
	}

	/**
	 * Counts recommendation bookmarks in the current event.
	 */
	public int getRecommendationCount() {

		String query = "SELECT count(*) FROM bookmark WHERE type='recommendation' ";
		query += "AND event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "' ";
		Cursor cursor =  mSqliteDatabase.rawQuery(query, null);

		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count;
	}

	/**
	 * Returns 0 when the participant has no person row in that event.
	 */
	public long getUserTeam(String eventSlug) {
		String query = "SELECT team FROM person WHERE _id= " + User.getParticipantId(eventSlug);
		query += " AND event_slug ='" + eventSlug + "'";
		Cursor cursor = mSqliteDatabase.rawQuery(query, null);

		long team = 0l;
		if (cursor.moveToFirst()) team = cursor.getLong(cursor.getColumnIndex("team"));
		cursor.close();
		return team;
	}

	/**
	 * One row per event slug that has menu data stored.
	 */
	public Cursor retrieveEventsAccessed() {
		String query = "SELECT DISTINCT(event_slug) FROM menu";
		return mSqliteDatabase.rawQuery(query, null);
	}

	/**
	 * Clears the agenda rows of every event and person, not only the current one.
	 */
	public void removeAllParticipantsAgenda() {

		String query = "DELETE FROM participant_agenda";

		mSqliteDatabase.execSQL(query);
	}

	/**
	 * Mail recipients in the slug chosen by getEventSlugWithUnifiedLogin, each with a
	 * 'confirmation' bookmark value as additional_info.
	 */
	public Cursor retrievePersonByMailId(long mail_id) {
		String query = "SELECT person.*, bookmark.value ";
		query += "AS additional_info ";
		query += "FROM ";
		query += "person";
		query += " INNER JOIN rel_person_mail ON ";
		query += " rel_person_mail.person_id = person._id AND rel_person_mail.mail_id = " + mail_id + " AND rel_person_mail.event_slug = person.event_slug ";
		query += "LEFT JOIN bookmark ON ";
		query += " bookmark.mode= 'mail' AND ";
		query += " bookmark.link= '" + mail_id + "' AND ";
		query += " bookmark.type= 'confirmation' AND ";
		query += " bookmark.event_slug= person.event_slug ";
		query += "WHERE person.event_slug = '" + AppgradeApplication.getEventSlugWithUnifiedLogin() + "' ";
		query += "ORDER BY person.name ";

		return mSqliteDatabase.rawQuery(query, null);
	}

	/**
	 * Names and colours of a person's categories in the current event.
	 */
	public Cursor retrievePersonCategories(long id) {
		String query = "SELECT category.name,category.color ";
		query += "FROM category AS category ";
		query += "INNER JOIN categoryRelation AS categoryRelation2 ON category._id = categoryRelation2.category_id ";
		query += "WHERE categoryRelation2.mode = 'person' AND categoryRelation2.link = " + id + " ";
		query += "AND category.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";
		return mSqliteDatabase.rawQuery(query, null);
	}

	/**
	 * Same as retrievePersonCategories but only categories with a non-empty colour; NULL colours
	 * fail the <> test as well.
	 */
	public Cursor retrieveSpeakerCategories(long id) {
		String query = "SELECT category.name,category.color ";
		query += "FROM category AS category ";
		query += "INNER JOIN categoryRelation AS categoryRelation2 ON category._id = categoryRelation2.category_id ";
		query += "WHERE categoryRelation2.mode = 'person' AND categoryRelation2.link = " + id + " ";
		query += "AND category.color <> '' ";
		query += "AND category.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";
		return mSqliteDatabase.rawQuery(query, null);
	}

	public void deleteAllBlacklists(String eventSlug) {
		mSqliteDatabase.delete("blacklist", "event_slug=?", new String[] { eventSlug });
	}

	/**
	 * Mirrors createBookmark: a short non-exclusive transaction around one insert, returning the
	 * new row id or -1.
	 */
	public long createBlacklist(Blacklist blacklist, String eventSlug) {
		mSqliteDatabase.beginTransactionNonExclusive();
		ContentValues values = new ContentValues();
		values.put("ralf_id", blacklist.getRalfId());
		values.put("active", blacklist.getActive());
		values.put("mode", blacklist.getMode());
		values.put("link", blacklist.getLink());
		values.put("sync", blacklist.isSynced());
		values.put("from_person", blacklist.getFromPerson());
		values.put("event_slug", eventSlug);
		long blacklistId = mSqliteDatabase.insert("blacklist", "_id", values);
		mSqliteDatabase.setTransactionSuccessful();
		mSqliteDatabase.endTransaction();
		return blacklistId;
	}

	/**
	 * Rewrites the blacklist row matched by _id within the current event.
	 */
	public void updateBlacklist(Blacklist blacklist) {
		mSqliteDatabase.beginTransactionNonExclusive();
		ContentValues values = new ContentValues();
		values.put("ralf_id", blacklist.getRalfId());
		values.put("active", blacklist.getActive());
		values.put("mode", blacklist.getMode());
		values.put("link", blacklist.getLink());
		values.put("sync", blacklist.isSynced());
		values.put("from_person", blacklist.getFromPerson());
		mSqliteDatabase.update("blacklist", values, "_id=? AND event_slug=?", new String[] { String.valueOf(blacklist.getId()), AppgradeApplication.getCurrentEventSlug() });
		mSqliteDatabase.setTransactionSuccessful();
		mSqliteDatabase.endTransaction();
	}

	/**
	 * Deletes by the entry's own slug, as deleteBookmark does.
	 */
	public void deleteBlacklist(Blacklist blacklist) {
		mSqliteDatabase.beginTransactionNonExclusive();
		mSqliteDatabase.delete("blacklist", "_id=? AND event_slug=?", new String[] { String.valueOf(blacklist.getId()), blacklist.getEventSlug() });
		mSqliteDatabase.setTransactionSuccessful();
		mSqliteDatabase.endTransaction();
	}
}
