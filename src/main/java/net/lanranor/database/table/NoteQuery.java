/*
 * Writes notes for one event into the note table and refreshes their company links and image
 * attachments. Each insert updates the row with the same remote id and event, or inserts a new
 * one, and then swaps the note's id for the local row id. Relations and attachments are then
 * rebuilt against that local id, so both steps must run after the row write. delete removes notes
 * by remote id.
 */
package net.lanranor.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RawAttachment;
import net.lanranor.database.model.ralf.RawNote;
import net.lanranor.database.model.ralf.RequestJson;

public class NoteQuery extends EntityUpdater<RawNote> {

    /**
     * Rebuilt on every insert call; it holds only the row being written.
     */
    ContentValues contentValues;

    public NoteQuery(RequestJson<RawNote> data, String eventSlug) {
        this.mTableName = "note";
        this.mData = data.content;
        this.mEventSlug = eventSlug;
    }


    @Override
    public void insert(RawNote data) {
        insertOrUpdateNote(data);
    }

    protected void insertOrUpdateNote(RawNote data) {
        // prepare data
        contentValues = new ContentValues();
        contentValues.put("event_slug", mEventSlug);
        contentValues.put("ralf_id", data.getId());
        contentValues.put("name", data.getName() != null ? data.getName() : "");
        contentValues.put("info", data.getInfo() != null ? data.getInfo() : "");
        contentValues.put("active", data.getActive());
        contentValues.put("pub_date", data.getPubDate());
        contentValues.put("sync", 1);

        long ralfId = contentValues.getAsLong("ralf_id");
        long id;

        // Search for an existing row based on ralf_id
        Cursor scanCursor = null;
        // Unlike leads, a note is matched only by ralf_id within the event, with no fallback on
        // publish date and sender.
        scanCursor = AppgradeDatabase.mSqliteDatabase.rawQuery(
                "SELECT * FROM " + mTableName + " WHERE " + "ralf_id" + "=?" + " AND " + "event_slug" + "=?",
                new String[]{String.valueOf(ralfId), mEventSlug});
        if (scanCursor.moveToFirst()) {
            // data exists, update it
            id = scanCursor.getLong(scanCursor.getColumnIndex("_id"));

            AppgradeDatabase.mSqliteDatabase.update(mTableName, contentValues,
                    "ralf_id" + "=?" + " AND " + "event_slug" + "=?", new String[]{String.valueOf(ralfId), mEventSlug});
        } else {
            id = AppgradeDatabase.mSqliteDatabase.insert(mTableName, "_id", contentValues);
        }

        scanCursor.close();

        // Relations and attachments below link to this local _id, not to the remote id.
        data.setId(id);

        // Manage relations
        insertOrUpdateRelations(data);
        // Manage attachments
        insertOrUpdateAttachments(data);

    }

    /**
     * Existing company links are always removed first, so a null company list leaves the note with
     * none.
     */
    private void insertOrUpdateRelations(RawNote data) {

        // delete previous relations
        deleteAllCompanyRelations(data.getId());

        if (data.getCompany() != null) {
            createAllCompanyRelations(data);
        }
    }

    private void deleteAllCompanyRelations(long noteId) {
        AppgradeDatabase.mSqliteDatabase.delete("note_relation", "note_id" + "=? AND " + "event_slug" + "=?",
                new String[]{String.valueOf(noteId), mEventSlug});
    }

    private void createAllCompanyRelations(RawNote data) {
        // Each company id becomes one note_relation row with mode company. This is a plain insert,
        // so a repeated id in the list is written again unless a table constraint rejects it.
        for (Long id : data.getCompany()) {
            ContentValues cv = new ContentValues();
            cv.put("event_slug", mEventSlug);
            cv.put("mode", "company");
            cv.put("link", id);
            cv.put("note_id", data.getId());

            AppgradeDatabase.mSqliteDatabase.insert("note_relation", null, cv);
        }
    }

    /**
     * Only attachments with sync 1 are deleted, so local ones not yet synced stay. A new synced
     * attachment is still added beside them, unlike leads, where any unsynced attachment blocks
     * the whole refresh.
     */
    private void insertOrUpdateAttachments(RawNote data) {
        // delete attachments
        deleteAllAttachments(data.getId());

        if (data.getAttachment() != null && data.getAttachment().getImage() != null
                && !data.getAttachment().getImage().isEmpty()) {
            createAttachments(data);
        }
    }

    private void deleteAllAttachments(long noteid) {
        String whereClause = "mode" + " = ? AND " + "link" + " = ? AND "
                + "sync" + " = 1 AND "
                + "event_slug" + " = ?";

        String[] whereArgs = {"note", String.valueOf(noteid), mEventSlug};

        AppgradeDatabase.mSqliteDatabase.delete("attachment", whereClause, whereArgs);
    }

    /**
     * Stores only the first image, as an empty source when that entry is null, and requests it
     * from ImageLoader with a listener that ignores the result.
     */
    private void createAttachments(RawNote data) {
        RawAttachment attachment = data.getAttachment();

        ContentValues cv = new ContentValues();
        cv.put("event_slug", mEventSlug);
        cv.put("mode", "note");
        cv.put("link", data.getId());
        cv.put("source",
                attachment.getImage().get(0) != null ? attachment.getImage().get(0) : "");
        cv.put("sync", 1);
        AppgradeDatabase.mSqliteDatabase.insert("attachment", null, cv);

        // download attachment
        ImageLoader.getInstance().loadImage(Uri.decode(attachment.getImage().get(0)),
                new SimpleImageLoadingListener() {});
    }

    /**
     * Removes note rows by ralf_id within the event; their relation and attachment rows are left
     * in place.
     */
    @Override
    protected void delete(RawNote data) {
        AppgradeDatabase.mSqliteDatabase.delete("note", "ralf_id" + " = ? AND " + "event_slug" + " = ?",
                new String[]{String.valueOf(data.getId()), mEventSlug});
    }
}
