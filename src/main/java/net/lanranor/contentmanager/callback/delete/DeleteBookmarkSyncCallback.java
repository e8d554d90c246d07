/*
 * Deletes the local bookmark rows for each id the server confirms, scoped to the event slug, and
 * broadcasts success or failure under BOOKMARK_DELETE.
 */
package net.lanranor.contentmanager.callback.delete;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.AppgradeDatabase;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DeleteBookmarkSyncCallback implements Callback<List<Long>> {

    private RequestParams mParams;
    /**
     * Used both as the broadcast action and as the key of its boolean status extra.
     */
    public static final String BOOKMARK_DELETE = "BOOKMARK_DELETE";

    public DeleteBookmarkSyncCallback(RequestParams params) {
        mParams = params;
    }

    @Override public void success(List<Long> entries, Response response) {
        // Ids come from the response; for id 7 and slug s, the row with ralf_id "7" and event_slug
        // s is removed.
        for (long id : entries) {
            String[] whereArgs = new String[]{String.valueOf(id), mParams.eventSlug};
            AppgradeDatabase.mSqliteDatabase.delete("bookmark", "ralf_id = ? AND event_slug = ?",
                    whereArgs);
        }
        sendFinishedStatus(true);
    }

    /**
     * Failure deletes nothing and broadcasts false.
     */
    @Override public void failure(RetrofitError error) {
        sendFinishedStatus(false);
    }

    private void sendFinishedStatus(boolean isSuccess) {
        Intent intent = new Intent(BOOKMARK_DELETE);
        intent.putExtra(BOOKMARK_DELETE, isSuccess);
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(intent);
    }
}
