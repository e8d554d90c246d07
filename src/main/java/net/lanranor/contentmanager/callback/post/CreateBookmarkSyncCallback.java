/*
 * Handles the reply to creating a single bookmark. On success, the first returned id becomes the
 * bookmark's server id, and the whole bookmark, marked synced, is inserted as a new row in the
 * local table. Both outcomes end in a local broadcast with action BOOKMARK_CREATE, whose boolean
 * extra under the same key says whether it worked.
 */
package net.lanranor.contentmanager.callback.post;

import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Bookmark;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CreateBookmarkSyncCallback implements Callback<List<Long>> {
	private Bookmark mBookmark;
	private RequestParams mParams;
	public static final String BOOKMARK_CREATE = "BOOKMARK_CREATE";

	public CreateBookmarkSyncCallback(RequestParams params, Bookmark bookmark){
		mBookmark = bookmark;
		mParams = params;
	}

	@Override
	public void success(List<Long> ralf_ids, Response response) {
		// Only the first id is used; an empty list throws before anything is stored or broadcast.
		mBookmark.setRalfId(ralf_ids.get(0));
		mBookmark.setSynced(true);
		final ContentValues bmkValue = new ContentValues();
		bmkValue.put("event_slug", mParams.eventSlug);
		bmkValue.put("ralf_id", mBookmark.getRalfId());
		bmkValue.put("ext_id", mBookmark.getExtId());
		bmkValue.put("active", mBookmark.getActive());
		bmkValue.put("name", mBookmark.getName());
		bmkValue.put("info", mBookmark.getInfo());
		bmkValue.put("value", mBookmark.getValue());
		bmkValue.put("mode", mBookmark.getMode());
		bmkValue.put("link", mBookmark.getLink());
		bmkValue.put("type", mBookmark.getType());
		bmkValue.put("sync", mBookmark.isSynced());
		bmkValue.put("last_update", mBookmark.getLastUpdate());
		bmkValue.put("from_person", mBookmark.getFromPerson());
		bmkValue.put("pub_date", mBookmark.getPubDate());

		// Adds a new row rather than updating one. SQLiteDatabase.insert returns -1 on a
		// constraint error instead of throwing, so the broadcast below still reports true.
		AppgradeDatabase.mSqliteDatabase.insert("bookmark", "_id", bmkValue);

		sendFinishedStatus(true);
	}

	@Override
	public void failure(RetrofitError error) {
		// Nothing is written locally when the request fails.
		sendFinishedStatus(false);
	}

	private void sendFinishedStatus(boolean success) {
		final Intent intent = new Intent(BOOKMARK_CREATE);
		intent.putExtra(BOOKMARK_CREATE, success);
		LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(intent);
	}
}
