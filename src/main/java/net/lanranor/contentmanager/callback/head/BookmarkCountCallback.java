/*
 * Handles the reply to a count request for one entity. It reads like, comment and rsvp counts from
 * the response headers and writes each one into the bookmark_count table under the event slug,
 * count kind, entity type and entity id. It then broadcasts the counts locally with the list
 * position, so a listening screen can refresh that row. A 404 failure is treated as zero counts,
 * and any other failure does nothing.
 */
package net.lanranor.contentmanager.callback.head;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.AppgradeDatabase;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;

public class BookmarkCountCallback implements Callback<Object> {

	/**
	 * Header names are lowercased before they are compared, so this prefix must stay lowercase;
	 * "Ralf-Count-Like" matches the prefix plus "like".
	 */
	private static final String HEADER_COUNT = "ralf-count-";

	public static final String BROADCAST_BOOKMARK_COUNT = "bookmark_count";

	private RequestParams mParams;

	private long mEntityId;
	/**
	 * List position passed back unchanged in the broadcast, so the receiver knows which row the
	 * counts belong to.
	 */
	private int mPosition;

	public BookmarkCountCallback(RequestParams params, Long entityId, int pos) {
		mEntityId = entityId;
		mPosition = pos;
		mParams = params;
	}

	@Override
	public void success(Object data, Response response) {

		// A count whose header is absent stays 0 in the broadcast, but no row is written for it.
		int likeCount = 0, commentCount = 0, rsvpCount = 0;

		for (final Header header : response.getHeaders()) {
			if (header.getName().toLowerCase().equals(HEADER_COUNT + "like")) {
				// Integer.parseInt throws NumberFormatException on a non-numeric value, which
				// leaves the loop before any broadcast is sent.
				likeCount = Integer.parseInt(header.getValue());
				updateBookmarkCount("like", mParams.type, String.valueOf(mEntityId), likeCount);
			}
			if (header.getName().toLowerCase().equals(HEADER_COUNT + "comment")) {
				commentCount = Integer.parseInt(header.getValue());
				updateBookmarkCount("comment", mParams.type, String.valueOf(mEntityId), commentCount);
			}
			if (header.getName().toLowerCase().equals(HEADER_COUNT + "rsvp")) {
				rsvpCount = Integer.parseInt(header.getValue());
				updateBookmarkCount("rsvp", mParams.type, String.valueOf(mEntityId), rsvpCount);
			}
		}

		sendFinishedStatus(likeCount, commentCount, rsvpCount);
	}

	@Override
	public void failure(final RetrofitError error) {
        if (error.getResponse() != null && error.getResponse().getStatus() == 404) {
			// Only the like and comment rows are reset to zero here, although the broadcast also
			// reports rsvp as 0.
			updateBookmarkCount("like", mParams.type, String.valueOf(mEntityId), 0);
			updateBookmarkCount("comment", mParams.type, String.valueOf(mEntityId), 0);

			sendFinishedStatus(0, 0, 0);
		}
	}

	private void sendFinishedStatus(int likeCount, int commentCount, int rsvpCount) {
		final Intent intent = new Intent(BROADCAST_BOOKMARK_COUNT);
		intent.putExtra("event_slug", mParams.eventSlug);
		intent.putExtra("entity", mParams.type);
		intent.putExtra("entity_id", mEntityId);
		intent.putExtra("like_count", likeCount);
		intent.putExtra("comment_count", commentCount);
		intent.putExtra("rsvp_count", rsvpCount);
		intent.putExtra("position", mPosition);
		LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(intent);
	}
    
    /**
     * The type argument is the count kind (like, comment or rsvp), mode is the entity type from
     * the request, and link is the entity id as text. CONFLICT_REPLACE replaces any existing row
     * that collides on a unique constraint of the table instead of failing.
     */
    public void updateBookmarkCount(final String type, final String mode, final String link, final int count) {
		final ContentValues bkmValue = new ContentValues();

		bkmValue.put("event_slug", mParams.eventSlug);
		bkmValue.put("type", type);
		bkmValue.put("mode", mode);
		bkmValue.put("link", link);
		bkmValue.put("count", count);

		AppgradeDatabase.mSqliteDatabase.insertWithOnConflict("bookmark_count", "mode", bkmValue, SQLiteDatabase.CONFLICT_REPLACE);
	}
}
