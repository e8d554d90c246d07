/*
 * Schema upgrade step that moves notes from the note table into a new hacknote table and splits
 * each note's image and company into separate rows. For each old row it inserts the comment as
 * content and takes the new id. It then writes an attachment row for a non-empty image source and
 * a note_relation row for a non-zero company id, both pointing at that id. The old note table is
 * read but not dropped.
 */
package net.lanranor.database.version;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.TextUtils;

public class DatabaseVersion12 {

    public static void update(SQLiteDatabase db) {

        // AUTOINCREMENT keeps ids from being reused after deletions, so a note_id held in other
        // tables never points at a later note.
        db.execSQL("CREATE TABLE " + NoteTable.TABLE_NAME + " ("
                + NoteTable._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"

                + NoteTable.CONTENT + " TEXT)"
        );

        db.execSQL("CREATE TABLE " + NoteRelationTable.TABLE_NAME + " ("
                + NoteRelationTable._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"

                + NoteRelationTable.NOTE_ID + " INTEGER,"
                + NoteRelationTable.MODE + " TEXT,"
                + NoteRelationTable.LINK + " TEXT)"
        );

        // SELECT * is used, so columns are located by name with getColumnIndex rather than by
        // position.
        Cursor cursor = db.rawQuery("SELECT * FROM note", null);

        while (cursor.moveToNext()) {
            String comment = cursor.getString(cursor.getColumnIndex(OldNoteTable.COMMENT));
            long companyId = cursor.getLong(cursor.getColumnIndex(OldNoteTable.COMPANY_ID));
            String imageSource = cursor.getString(cursor.getColumnIndex(OldNoteTable.IMAGE_SOURCE));

            ContentValues values = new ContentValues();
            values.put(NoteTable.CONTENT, comment);

            // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails. That id
            // links the rows written below.
            long note_id = db.insert(NoteTable.TABLE_NAME, null, values);

            // TextUtils.isEmpty is true for both null and the empty string, so either one skips
            // the attachment.
            if (!TextUtils.isEmpty(imageSource)) {
                ContentValues imageValues = new ContentValues();
                imageValues.put(AttachmentTable.SOURCE, imageSource);
                imageValues.put(AttachmentTable.LINK, note_id);
                imageValues.put(AttachmentTable.MODE, "note");

                // The attachment table is not created in this step, so it has to exist before this
                // upgrade runs.
                db.insert("attachment", null, imageValues);
            }

            // A company id of 0 writes no relation row.
            if (companyId != 0) {
                ContentValues relationValues = new ContentValues();
                relationValues.put(NoteRelationTable.MODE, "company");
                relationValues.put(NoteRelationTable.LINK, companyId);
                relationValues.put(NoteRelationTable.NOTE_ID, note_id);

                db.insert(NoteRelationTable.TABLE_NAME, null, relationValues);
            }

        }

        cursor.close();

    }

    private static abstract class NoteTable implements BaseColumns {
        public static final String TABLE_NAME = "hacknote";

        public static final String CONTENT = "content";
    }

    private static abstract class OldNoteTable implements BaseColumns {
        public static final String TABLE_NAME = "note";

        public static final String COMPANY_ID = "company_id";
        public static final String COMMENT = "comment";
        public static final String IMAGE_SOURCE = "image_source";
    }

    private static abstract class NoteRelationTable implements BaseColumns {
        public static final String TABLE_NAME = "note_relation";

        public static final String NOTE_ID = "note_id";
        public static final String MODE = "mode";
        public static final String LINK = "link";
    }

    private static abstract class AttachmentTable implements BaseColumns {
        public static final String TABLE_NAME = "attachment";

        public static final String LINK = "link";
        public static final String MODE = "mode";
        public static final String TYPE = "type";
        public static final String SOURCE = "source";
    }

}
