/*
 * After the server accepts a delete, removes each given note locally along with its relation rows
 * and attachments. It then calls finishDelete if a sync manager was supplied. The notes come from
 * the constructor, and the response list is not read. Failure does nothing.
 */
package net.lanranor.contentmanager.callback.delete;

import java.util.List;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.callback.SyncManagerCallback;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Note;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DeleteNoteCallback implements Callback<List<Long>> {

    private List<Note> mNote;
    private RequestParams mParams;

    private SyncManagerCallback mSyncManagerCallback;

    /**
     * No sync manager here, so success cleans up without signalling.
     */
    public DeleteNoteCallback(RequestParams params, List<Note> noteToDelete) {
        mNote = noteToDelete;
        mParams = params;
    }

    public DeleteNoteCallback(RequestParams params, List<Note> noteToDelete,
            SyncManagerCallback syncManagerCallback) {
        mNote = noteToDelete;
        mParams = params;
        mSyncManagerCallback = syncManagerCallback;
    }

    @Override public void success(List<Long> list, Response response) {
        for (int i = 0; i < mNote.size(); i++) {
            long id = mNote.get(i).getId();
            String[] whereArgs = new String[]{String.valueOf(id), mParams.eventSlug};
            AppgradeDatabase.mSqliteDatabase.delete("note", "_id = ? AND event_slug = ?", whereArgs);

            // Reuses the same id and slug arguments, since note_id plays the role that _id has in
            // the note table.
            AppgradeDatabase.mSqliteDatabase
                    .delete("note_relation", "note_id = ? AND event_slug = ?", whereArgs);

            // Attachments are keyed by mode "note" with the note id as link, so this query needs
            // three arguments.
            whereArgs = new String[]{"note", String.valueOf(mNote.get(i).getId()),
                    mParams.eventSlug};
            AppgradeDatabase.mSqliteDatabase.delete("attachment",
                    "mode = ? AND link = ? AND event_slug = ?", whereArgs);
        }

        if (mSyncManagerCallback != null) {
            mSyncManagerCallback.finishDelete();
        }
    }

    @Override public void failure(RetrofitError error) {
    }
}
