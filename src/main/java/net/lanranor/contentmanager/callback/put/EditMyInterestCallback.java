/*
 * Handles the Retrofit result of saving a user's category interests for one event. On success it
 * replaces that person's rows in the category relation table with the submitted category ids. It
 * then reports the outcome on the form_login_broadcast action, with error 0 for success and 1 for
 * any failure. The returned id list is never read; the local rows come only from the
 * PersonCategory passed in.
 */
package net.lanranor.contentmanager.callback.put;

import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.callback.put.jsonbody.PersonCategory;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.Contract.CategoryRelationTable;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/*
 * This callback perform actions with the user's response from Retrofit:
 * success and failure.
 * On success the user's category interests are replaced in the database.
 */
public class EditMyInterestCallback implements Callback<List<Long>>{

	/**
	 * Supplies the person id and category ids written on success, while mParams supplies the event
	 * slug that scopes the rows.
	 */
	private PersonCategory mPerson;
	private RequestParams mParams;
	
	public EditMyInterestCallback(RequestParams input, PersonCategory person) {
		mPerson = person;
		mParams = input;
	}
	
	@Override
	public void failure(RetrofitError error) {
		sendBroadcast(1);
	}

	private void sendBroadcast(int loginStatus) {
		Intent intent = new Intent("form_login_broadcast");
		intent.putExtra("error", loginStatus);
		LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(intent);
	}

	@Override
	public void success(List<Long> result, Response response) {
		// Deleting first makes the insert a replacement rather than an addition. For example,
		// person 42 with categories [3, 7] loses every person/42 row of this event and gets
		// exactly two new rows. An empty category list leaves the person with no interests for the
		// event.
		AppgradeDatabase.mSqliteDatabase.execSQL("DELETE FROM " + CategoryRelationTable.TABLE_NAME + 
				" WHERE " + CategoryRelationTable.MODE + " = '" + "person" + "'" +
				" AND " + CategoryRelationTable.LINK + " = " + mPerson.getId() +
				" AND " + CategoryRelationTable.EVENT_SLUG + " = ?",
				new Object[] {mParams.eventSlug});
		
		// Each category becomes one row: the category id, mode person and the person id as link,
		// all under the request's event slug.
		for (Long categoryId : mPerson.getCategory()) {
			ContentValues categoryRelation = new ContentValues();
			categoryRelation.put(CategoryRelationTable.CATEGORY_ID, categoryId);
			categoryRelation.put(CategoryRelationTable.MODE, "person");
			categoryRelation.put(CategoryRelationTable.LINK, mPerson.getId());
			categoryRelation.put(CategoryRelationTable.EVENT_SLUG, mParams.eventSlug);
			AppgradeDatabase.mSqliteDatabase.insert(CategoryRelationTable.TABLE_NAME, null, categoryRelation);
		}
		
		// Sent only after all inserts have been issued.
		sendBroadcast(0);
	}
}
