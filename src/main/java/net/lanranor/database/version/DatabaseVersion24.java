/*
 * Replaces the participant agenda table with an empty one keyed on _ID and event slug; rows in the
 * old table are discarded, not copied.
 */
package net.lanranor.database.version;

import android.database.sqlite.SQLiteDatabase;

import net.lanranor.database.BaseColumns;

/**
 * updated participant agenda table
 */
public class DatabaseVersion24 {

	public static void update(SQLiteDatabase db){
		// A plain DROP TABLE, so the step throws if participant_agenda does not exist.
		db.execSQL("DROP TABLE " + ParticipantAgendaTable.TABLE_NAME);

		// recreate participant agenda table
		db.execSQL("CREATE TABLE " + ParticipantAgendaTable.TABLE_NAME
				+ " (" + ParticipantAgendaTable._ID + " INTEGER,"
				+ ParticipantAgendaTable.EVENT_SLUG + " TEXT,"
				+ ParticipantAgendaTable.ID + " INTEGER,"
				+ ParticipantAgendaTable.TITLE + " TEXT,"
				+ ParticipantAgendaTable.TYPE + " TEXT,"
				+ ParticipantAgendaTable.PERSON + " INTEGER,"
				+ ParticipantAgendaTable.START_DATE + " INTEGER,"
				+ ParticipantAgendaTable.END_DATE + " INTEGER,"
				+ ParticipantAgendaTable.RECORD_DATE + " INTEGER,"
				+ "PRIMARY KEY ("
				+ ParticipantAgendaTable._ID + ","
				+ ParticipantAgendaTable.EVENT_SLUG
				+ ") )");
	}

	/**
	 * Public column names for participant_agenda. TITLE maps to the column name and PERSON to
	 * person_id. OBJECT_ID and OBJECT_TYPE_ID are declared here but are not created by update.
	 */
	public static abstract class ParticipantAgendaTable implements BaseColumns {

		public static final String TABLE_NAME = "participant_agenda";

		public static final String ID = "id";
		public static final String OBJECT_ID = "object_id";
		public static final String TYPE = "type";
		public static final String OBJECT_TYPE_ID = "object_type_id";
		public static final String PERSON = "person_id";
		public static final String TITLE = "name";
		public static final String START_DATE = "startdate";
		public static final String END_DATE = "enddate";
		public static final String RECORD_DATE = "recorddate";
	}
}
