/*
 * Marks one entry inactive locally once the server confirms its delete, then broadcasts
 * INTERACTION_DELETE with a boolean status extra. Only the first requested id is kept, and the ids
 * in the response are not read. Failure only broadcasts false.
 */
package net.lanranor.contentmanager.callback.delete;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawEntry;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DeleteEntryCallback implements Callback<List<Long>> {

    private RequestParams mParams;
    private long mId;

    /**
     * The list must hold at least one id, since get(0) throws on an empty list; any later ids are
     * dropped.
     */
    public DeleteEntryCallback(RequestParams params, List<Long> ids) {
        mParams = params;
        mId = ids.get(0);
    }

    @Override public void success(List<Long> items, Response response) {
        RawEntry entry = new RawEntry();
        entry.setId(mId);
        entry.setActive(0);
        // Same call EntryCallback uses for downloaded entries, here fed a single entry whose
        // active flag is 0.
        InsertionContentManager.INSTANCE.manageEntries(InsertionContentManager.INSTANCE.createListItem(entry),
                mParams.eventSlug);
        sendFinishedStatus(true);
    }

    @Override public void failure(RetrofitError error) {
        sendFinishedStatus(false);
    }

    private void sendFinishedStatus(boolean isSuccess) {
        // DeleteQuestionCallback sends this same action, so receivers cannot tell the two apart by
        // action alone.
        Intent intent = new Intent("INTERACTION_DELETE");
        intent.putExtra("status", isSuccess);
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(intent);
    }
}
