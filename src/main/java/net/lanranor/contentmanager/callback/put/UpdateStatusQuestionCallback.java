/*
 * Handles the Retrofit result of changing a question's status. On success it writes the status of
 * the first UpdateQuestion into the matching local question row. In both cases it broadcasts
 * update_question with a boolean status extra: true after the local write, false on failure. The
 * returned id list is not read.
 */
package net.lanranor.contentmanager.callback.put;

import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.callback.put.jsonbody.UpdateQuestion;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.Contract.QuestionTable;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/*
 * This callback perform actions with the user's response from Retrofit:
 * success and failure.
 * On success the question status is updated in the database.
 */
public class UpdateStatusQuestionCallback implements Callback<List<Long>> {
	
	/**
	 * Only element 0 is used and any further elements are ignored. An empty list makes success
	 * throw on get(0).
	 */
	private List<UpdateQuestion> mQuestion;
	private RequestParams mParams;
	
	public UpdateStatusQuestionCallback(RequestParams input, List<UpdateQuestion> question) {
		mQuestion = question;
		mParams = input;
	}

	@Override
	public void failure(RetrofitError error) {
		sendFinishedStatus(false);
	}

	@Override
	public void success(List<Long> result, Response response) {
		ContentValues questionTable = new ContentValues();
		// The _ID put sets the column to the same value the where clause matches, so the row keeps
		// its id.
		questionTable.put(QuestionTable._ID, mQuestion.get(0).getId());
		questionTable.put(QuestionTable.STATUS, mQuestion.get(0).getStatus());
		// The row is matched by question id within the request's event slug. If no row matches,
		// nothing changes and true is still broadcast.
		AppgradeDatabase.mSqliteDatabase.update(QuestionTable.TABLE_NAME, questionTable,
				QuestionTable._ID + " = ? AND " + QuestionTable.EVENT_SLUG + "= ?",
				new String[] {String.valueOf(mQuestion.get(0).getId()), mParams.eventSlug});
		sendFinishedStatus(true);
	}
	
	// Send broadcast, signaling Questions state.
	private void sendFinishedStatus(boolean status) {
		Intent intent = new Intent("update_question");
		intent.putExtra("status", status);
		LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(intent);
	}
}
