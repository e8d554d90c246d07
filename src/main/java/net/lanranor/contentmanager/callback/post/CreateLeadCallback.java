/*
 * Applies the server's reply to a batch upload of leads, pairing returned ids with leads by index.
 * Each active lead is marked synced in the local lead table, its photo is uploaded if it has one,
 * and bookmarks that point at its local id are moved to the server id. Inactive leads trigger a
 * server delete through DeleteLeadCallback. A lead sync for the current event then starts, and any
 * SyncManagerCallback is told the post has finished.
 */
package net.lanranor.contentmanager.callback.post;

import android.content.ContentValues;
import android.text.TextUtils;

import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.BookmarkManager;
import net.lanranor.contentmanager.LeadManager;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.contentmanager.callback.SyncManagerCallback;
import net.lanranor.contentmanager.callback.delete.DeleteLeadCallback;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Lead;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CreateLeadCallback implements Callback<List<Long>> {
	private List<Lead> mLeads;
	private RequestParams mParams;
	private SyncManagerCallback mSyncManagerCallback;

	public CreateLeadCallback(RequestParams params, List<Lead> leads) {
		mParams = params;
		mLeads = leads;
	}

	public CreateLeadCallback(RequestParams params, List<Lead> leads, SyncManagerCallback callback) {
		mParams = params;
		mLeads = leads;
		mSyncManagerCallback = callback;
	}

	@Override
	public void success(List<Long> ralfIds, Response response) {
		for (int i = 0; i < mLeads.size(); i++) {
			Lead lead = mLeads.get(i);
			// Set for both branches, because both the update and the delete request use the server
			// id.
			lead.setRalfId(ralfIds.get(i));
			if (lead.getActive() == 1) {
				updateLead(lead);
			} else {
				deleteLead(lead);
			}
		}
		// Takes the slug of the application's current event rather than mParams.eventSlug.
		LeadManager.init(AppgradeApplication.getCurrentEventSlug()).syncLeads();

		if (mSyncManagerCallback != null) {
			mSyncManagerCallback.finishPost();
		}
	}

	/**
	 * The row is written first; the image upload and the bookmark relinking both pass the server
	 * id set in success.
	 */
	private void updateLead(Lead lead) {

		lead.setSynced(true);

		// Update DB
		updateInBD(lead);
		// Upload image
		uploadImage(lead);
		// Point bookmarks linked to the local lead id at the server id
		updateLeadBookmark(lead);

	}

	/**
	 * Upload lead image
	 */
	private void uploadImage(Lead lead) {
		String imagePath = lead.getPhoto();
		if (!TextUtils.isEmpty(imagePath)) {
			RequestsManager.uploadLeadImage(mParams, imagePath, lead.getId(), lead.getRalfId());
		}
	}

	/**
	 * Also writes active, which is always 1 on this path.
	 */
	private void updateInBD(Lead lead) {
		ContentValues values = new ContentValues();
		values.put("ralf_id", lead.getRalfId());
		values.put("sync", lead.isSynced());
		values.put("active", lead.getActive());
		AppgradeDatabase.mSqliteDatabase.update("lead", values,
				"_id = ? AND event_slug = ?",
				new String[]{String.valueOf(lead.getId()), mParams.eventSlug});
	}

	/**
	 * Active lead-mode bookmarks whose temp_link equals the local id are repointed. For local id 7
	 * and server id 900, rows with temp_link 7 get link 900 and temp_link 0. A bookmark sync
	 * starts only if at least one row changed.
	 */
	private void updateLeadBookmark(Lead lead) {
		ContentValues updateBookmark = new ContentValues();
		updateBookmark.put("link", lead.getRalfId());
		updateBookmark.put("temp_link", 0);
		int updatedCount = AppgradeDatabase.mSqliteDatabase.update("bookmark", updateBookmark,
				"temp_link=? AND mode=? AND active =1 AND event_slug =?",
				new String[]{
						String.valueOf(lead.getId()),
						"lead",
						mParams.eventSlug});
		if (updatedCount != 0) {
			BookmarkManager.init(mParams.eventSlug).syncBookmarks();
		}

	}

	/**
	 * No local row is removed here; the lead is handed to DeleteLeadCallback together with the
	 * request.
	 */
	private void deleteLead(Lead lead) {
		mParams.request.deleteLead(mParams.userId, lead.getRalfId(), mParams.source, new DeleteLeadCallback(mParams, lead));
	}

	/**
	 * Empty, so the leads stay unsynced and, unlike on success, finishPost is never called.
	 */
	@Override
	public void failure(RetrofitError error) {

	}
}
