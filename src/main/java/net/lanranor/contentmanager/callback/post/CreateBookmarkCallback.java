/*
 * Applies the server's reply to a batch upload of bookmarks, pairing each returned id with the
 * bookmark at the same index. Active bookmarks get the id and a synced flag in the local bookmark
 * table. Inactive ones are deleted locally, then passed to RequestsManager.deleteBookmark with
 * their new server id. When a SyncManagerCallback is given, finishPost runs after success and
 * after failure alike.
 */
package net.lanranor.contentmanager.callback.post;

import android.content.ContentValues;

import java.util.List;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.contentmanager.callback.SyncManagerCallback;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Bookmark;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CreateBookmarkCallback implements Callback<List<Long>> {
	/**
	 * Must keep the order of the uploaded batch, because ids are matched by position.
	 */
	private List<Bookmark> mBookmark;
	private RequestParams mParams;
	private SyncManagerCallback mSyncManagerCallback;

	public CreateBookmarkCallback(RequestParams params, List<Bookmark> bookmark){
		mBookmark = bookmark;
		mParams = params;
	}
	public CreateBookmarkCallback(RequestParams params, List<Bookmark> bookmark, SyncManagerCallback syncManagerCallback) {
		mBookmark = bookmark;
		mParams = params;
		mSyncManagerCallback = syncManagerCallback;
	}

	@Override
	public void success(List<Long> ralf_ids, Response response) {
		for (int i = 0; i < mBookmark.size(); i++) {
			if(mBookmark.get(i).getActive() == 1){
				mBookmark.get(i).setRalfId(ralf_ids.get(i));
                mBookmark.get(i).setSynced(true);
                ContentValues bmkValue = new ContentValues();
                bmkValue.put("ralf_id", mBookmark.get(i).getRalfId());
                bmkValue.put("sync", mBookmark.get(i).isSynced());
                // Rows are matched on both the local _id and the event slug, so a row with the
                // same _id under another event is left unchanged.
                AppgradeDatabase.mSqliteDatabase.update("bookmark", bmkValue, "_id = ? AND event_slug = ?",
                        new String[]{String.valueOf(mBookmark.get(i).getId()), mParams.eventSlug});
			}else{
				mBookmark.get(i).setRalfId(ralf_ids.get(i));
                AppgradeDatabase.mSqliteDatabase.delete("bookmark", "_id = ? AND event_slug = ?",
                        new String[]{String.valueOf(mBookmark.get(i).getId()), mParams.eventSlug});
                RequestsManager.deleteBookmark(mBookmark.get(i));
			}
		}
		if (mSyncManagerCallback != null) {
			mSyncManagerCallback.finishPost();
		}
	}

	/**
	 * No local row changes here, so the bookmarks keep their unsynced state.
	 */
	@Override
	public void failure(RetrofitError error) {
		if (mSyncManagerCallback != null) {
			mSyncManagerCallback.finishPost();
		}
	}
}
