/*
 * Turns the hacknote table into the note table. update drops any existing note table and adds
 * seven columns to hacknote. It repoints hacknote attachments, fills active, info and type on
 * every note row, and finally renames hacknote to note. The drop must come before the rename,
 * which would otherwise clash with the existing name. The fills run while the table is still
 * called hacknote.
 */
package net.lanranor.database.version;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

/**
 * extends the hacknote table and renames it to note
 */
public class DatabaseVersion18 {


	public static void update(SQLiteDatabase db) {

		// Removes the earlier note table and all its rows before its name is reused.
		db.execSQL("DROP TABLE IF EXISTS " + OldNoteTable.TABLE_NAME);
		db.execSQL("ALTER TABLE " + NoteTable.TABLE_NAME + " ADD COLUMN "
				+ NoteTable.RALF_ID + " INTEGER DEFAULT 0");
		db.execSQL("ALTER TABLE " + NoteTable.TABLE_NAME + " ADD COLUMN "
				+ NoteTable.ACTIVE + " INTEGER DEFAULT 0");
		db.execSQL("ALTER TABLE " + NoteTable.TABLE_NAME + " ADD COLUMN "
				+ NoteTable.SYNC + " INTEGER DEFAULT 0");
		db.execSQL("ALTER TABLE " + NoteTable.TABLE_NAME + " ADD COLUMN "
				+ NoteTable.PUB_DATE + " INTEGER");
		db.execSQL("ALTER TABLE " + NoteTable.TABLE_NAME + " ADD COLUMN "
				+ NoteTable.TYPE + " TEXT");
		db.execSQL("ALTER TABLE " + NoteTable.TABLE_NAME + " ADD COLUMN "
				+ NoteTable.NAME + " TEXT");
		db.execSQL("ALTER TABLE " + NoteTable.TABLE_NAME + " ADD COLUMN "
				+ NoteTable.INFO + " TEXT");

		// update attachments source
		db.execSQL("ALTER TABLE " + AttachmentTable.TABLE_NAME + " ADD COLUMN "
				+ AttachmentTable.SYNC + " INTEGER DEFAULT 0");
		db.execSQL("UPDATE " + AttachmentTable.TABLE_NAME + " SET "
				+ AttachmentTable.SOURCE + "= 'file://' || " + AttachmentTable.SOURCE + ", "
				+ AttachmentTable.MODE + "='" + OldNoteTable.TABLE_NAME
				+ "' WHERE "
				+ AttachmentTable.MODE + "='hacknote'");


		// set all old note to active
		db.execSQL("UPDATE " + NoteTable.TABLE_NAME + " SET "
				+ NoteTable.ACTIVE + " = 1");
		// copy content to info field
		db.execSQL("UPDATE " + NoteTable.TABLE_NAME + " SET "
				+ NoteTable.INFO + " = " + NoteTable.CONTENT );
		// all note will be user notes
		db.execSQL("UPDATE " + NoteTable.TABLE_NAME + " SET "
				+ NoteTable.TYPE + "='" + TYPE_PERSON_NOTE + "'");

		db.execSQL("ALTER TABLE " + NoteTable.TABLE_NAME + " RENAME TO "
				+ OldNoteTable.TABLE_NAME);
	}

	/**
	 * Column names of the table as it stands before the rename. CONTENT is only read; the others
	 * are the columns added here.
	 */
	private static abstract class NoteTable implements BaseColumns {

		public static final String TABLE_NAME = "hacknote";

		public static final String CONTENT = "content";
		public static final String RALF_ID = "ralf_id";
		public static final String ACTIVE = "active";
		public static final String SYNC = "sync";
		public static final String PUB_DATE = "pub_date";
		public static final String TYPE = "type";
		public static final String NAME = "name";
		public static final String INFO = "info";

	}

	private static abstract class OldNoteTable implements BaseColumns {

		public static final String TABLE_NAME = "note";

		public static final String COMPANY_ID = "company_id";
		public static final String IMAGE_SOURCE = "image_source";
		public static final String COMMENT = "comment";

	}

	private static abstract class AttachmentTable implements BaseColumns {

		public static final String TABLE_NAME = "attachment";

		public static final String SOURCE = "source";
		public static final String MODE = "mode";
		public static final String LINK = "link";
		public static final String TYPE = "type";
		public static final String SYNC = "sync";

	}

	/**
	 * Value written into the type column of every migrated note.
	 */
	public static final String TYPE_PERSON_NOTE = "person_note";
}
