/*
 * Extends the bookmark table with from_person and pub_date and sets from_person on every existing
 * bookmark to the value of User.getParticipantId(). It also puts a unique index on the type column
 * of updateTable and renames the webView table to webview.
 */
package net.lanranor.database.version;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import net.lanranor.model.User;

/**
 * extends bookmark table, indexes update table and renames webview table
 */
public class DatabaseVersion19 {

	public static void update(SQLiteDatabase db) {

		// extend bookmark table
		db.execSQL("ALTER TABLE " + BookmarkTable.TABLE_NAME + " ADD COLUMN "
				+ BookmarkTable.FROM_PERSON + " INTEGER");
		db.execSQL("ALTER TABLE " + BookmarkTable.TABLE_NAME + " ADD COLUMN "
				+ BookmarkTable.PUB_DATE + " INTEGER");
		// The id is concatenated straight into the SQL text, and every bookmark row gets the same
		// value; pub_date is left null.
		db.execSQL("UPDATE " + BookmarkTable.TABLE_NAME + " SET "
				+ BookmarkTable.FROM_PERSON + "=" + User.getParticipantId());


		// A unique index cannot be built while two updateTable rows share a type, so this
		// statement fails on such data. Once the index exists, inserting a duplicate type fails.
		db.execSQL("CREATE UNIQUE INDEX updateTabletype" +
				" ON " + UpdateTable.TABLE_NAME + "(" + UpdateTable.TYPE + ")");


		// rename to lower case via an intermediate name
		db.execSQL("ALTER TABLE " + WebViewTable.TABLE_NAME + " RENAME TO webview1");
		// SQLite matches table names without regard to case, so a direct rename of webView to
		// webview would clash with the current name. Going through webview1 avoids that.
		db.execSQL("ALTER TABLE webview1 RENAME TO webview");
	}

	public abstract static class WebViewTable implements BaseColumns {

		public static final String TABLE_NAME = "webView";

		public static final String TYPE = "type";
		public static final String NAME = "name";
		public static final String INFO = "info";
		public static final String ICON = "icon";
		public static final String MODE = "mode";
		public static final String SORT = "sort";
		public static final String SEARCH_ASCII = "search_ascii";
	}

	public abstract static class UpdateTable implements BaseColumns {

		public static final String TABLE_NAME = "updateTable";

		public static final String TYPE = "type";
		public static final String LAST_UPDATE = "lastUpdate";
	}

	private static abstract class BookmarkTable implements BaseColumns {

		public static final String TABLE_NAME = "bookmark";

		public static final String EXT_ID = "ext_id";
		public static final String ACTIVE = "active";
		public static final String NAME = "name";
		public static final String INFO = "info";
		public static final String TYPE = "type";
		public static final String VALUE = "value";
		public static final String LAST_UPDATE = "last_update";
		public static final String SYNC = "sync";
		public static final String MODE = "mode";
		public static final String LINK = "link";
		public static final String PUB_DATE = "pub_date";
		public static final String FROM_PERSON = "from_person";

	}


}
