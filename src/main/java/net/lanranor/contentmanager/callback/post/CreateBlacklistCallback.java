/*
 * Applies the server's reply to a batch upload of blacklist entries. Returned ids are matched to
 * the local list by index, so the reply must be in the same order and hold at least one id per
 * entry. Active entries get their server id and are marked synced in the local table. Inactive
 * ones are deleted locally and a server delete is sent through RequestsManager.
 */
package net.lanranor.contentmanager.callback.post;

import android.content.ContentValues;

import java.util.List;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.contentmanager.callback.SyncManagerCallback;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Blacklist;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CreateBlacklistCallback implements Callback<List<Long>> {
	/**
	 * The caller's list; its entries are changed in place as ids arrive.
	 */
	private List<Blacklist> mBlacklists;
	private RequestParams mParams;
	private SyncManagerCallback mSyncManagerCallback;

	public CreateBlacklistCallback(RequestParams params, List<Blacklist> blacklists) {
		mBlacklists = blacklists;
		mParams = params;
	}

	public CreateBlacklistCallback(RequestParams params, List<Blacklist> blacklists,
			SyncManagerCallback syncManagerCallback) {
		mBlacklists = blacklists;
		mParams = params;
		mSyncManagerCallback = syncManagerCallback;
	}

	@Override
	public void success(List<Long> ralf_ids, Response response) {
        for (int i = 0; i < mBlacklists.size(); i++) {
        	if(mBlacklists.get(i).getActive() == 1){
        		mBlacklists.get(i).setRalfId(ralf_ids.get(i));
                mBlacklists.get(i).setSynced(true);
                ContentValues bcValue = new ContentValues();
                bcValue.put("ralf_id", mBlacklists.get(i).getRalfId());
                // SQLite stores the boolean synced flag as 1 or 0.
                bcValue.put("sync", mBlacklists.get(i).isSynced());
                AppgradeDatabase.mSqliteDatabase.update("blacklist", bcValue, "_id = ? AND event_slug = ?",
                        new String[]{String.valueOf(mBlacklists.get(i).getId()), mParams.eventSlug});
        	}else{
        		// The id is set before the entry goes to deleteBlacklist, so that call receives an
        		// entry that carries its server id.
        		mBlacklists.get(i).setRalfId(ralf_ids.get(i));
                AppgradeDatabase.mSqliteDatabase.delete("blacklist", "_id = ? AND event_slug = ?",
						new String[]{String.valueOf(mBlacklists.get(i).getId()), mParams.eventSlug});
                RequestsManager.deleteBlacklist(mBlacklists.get(i));
        	}
        }
		// finishPost runs on both success and failure, so a sync caller waiting on this
		// callback always hears back.
		if (mSyncManagerCallback != null) {
			mSyncManagerCallback.finishPost();
		}
	}

	@Override
	public void failure(RetrofitError error) {
		// Entries stay unsynced locally and are sent again on the next sync.
		if (mSyncManagerCallback != null) {
			mSyncManagerCallback.finishPost();
		}
    }
}
