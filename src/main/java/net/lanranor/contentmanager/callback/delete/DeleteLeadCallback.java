/*
 * Removes leads and their attachments from the local database after the server accepts a delete.
 * The leads come from the constructor, and the list in the response is ignored. Each lead row is
 * matched by _id and event slug. Its attachments are matched by mode "lead", link equal to the
 * lead id, and the same slug. Failure leaves everything in place and notifies no one.
 */
package net.lanranor.contentmanager.callback.delete;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.callback.SyncManagerCallback;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Lead;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DeleteLeadCallback implements Callback<List<Long>> {

    private List<Lead> mLeads;
    private RequestParams mParams;
    private SyncManagerCallback mSyncManagerCallback;

    /**
     * The single-lead form wraps the lead in a new list and has no sync manager to notify.
     */
    public DeleteLeadCallback(RequestParams params, Lead leadToDelete) {
        mParams = params;

        mLeads = new ArrayList<>();
        mLeads.add(leadToDelete);
    }

    public DeleteLeadCallback(RequestParams params,
                              List<Lead> leadsToDelete,
                              SyncManagerCallback syncManagerCallback) {
        mLeads = leadsToDelete;
        mParams = params;
        mSyncManagerCallback = syncManagerCallback;
    }

    @Override public void success(List<Long> list, Response response) {
        for (int i = 0; i < mLeads.size(); i++) {
            String idToDelete = String.valueOf(mLeads.get(i).getId());
            String[] whereArgs = new String[]{idToDelete, mParams.eventSlug};
            AppgradeDatabase.mSqliteDatabase.delete("lead", "_id = ? AND event_slug = ?",
                    whereArgs);

            // A fresh array is needed because the attachment query has three placeholders, in this
            // order.
            whereArgs = new String[]{"lead", idToDelete, mParams.eventSlug};
            AppgradeDatabase.mSqliteDatabase.delete("attachment", "mode = ? AND link = ? AND event_slug = ?",
                    whereArgs);
        }

        if (mSyncManagerCallback != null) {
            mSyncManagerCallback.finishDelete();
        }
    }

    @Override public void failure(RetrofitError error) {
    }
}
