/*
 * Removes locally stored bookmarks after the server confirms a delete, then tells the sync manager
 * if one was given. A failed request changes nothing locally and sends no signal.
 */
package net.lanranor.contentmanager.callback.delete;

import java.util.List;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.callback.SyncManagerCallback;
import net.lanranor.database.AppgradeDatabase;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DeleteBookmarkCallback implements Callback<List<Long>> {

    private RequestParams mParams;
    private SyncManagerCallback mSyncManagerCallback;

    /**
     * Without a sync manager, success deletes rows but signals nobody.
     */
    public DeleteBookmarkCallback(RequestParams params) {
        mParams = params;
    }

    public DeleteBookmarkCallback(RequestParams params,
                                  SyncManagerCallback syncManagerCallback) {
        mParams = params;
        mSyncManagerCallback = syncManagerCallback;
    }

    @Override public void success(List<Long> entries, Response response) {
        // Rows are chosen from the ids the server returns, not from what was requested; an empty
        // list deletes nothing but still reaches finishDelete.
        for (Long id : entries) {
            String[] whereArgs = new String[]{String.valueOf(id), mParams.eventSlug};
            AppgradeDatabase.mSqliteDatabase.delete("bookmark", "ralf_id = ? AND event_slug = ?",
                    whereArgs);
        }
        if (mSyncManagerCallback != null) {
            mSyncManagerCallback.finishDelete();
        }
    }

    @Override public void failure(RetrofitError error) {
    }
}
