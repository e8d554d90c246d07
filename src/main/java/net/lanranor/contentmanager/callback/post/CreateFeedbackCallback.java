/*
 * Reports the outcome of sending feedback. It broadcasts send_feedback_broadcast locally, with a
 * send_feedback_status extra that is true on success and false on failure; the returned ids are
 * not used.
 */
package net.lanranor.contentmanager.callback.post;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.List;

import net.lanranor.AppgradeApplication;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CreateFeedbackCallback implements Callback<List<Long>> {

	@Override
	public void success(List<Long> ralf_ids, Response response) {
		sendFinishedStatus(true);
	}

	@Override
	public void failure(RetrofitError error) {
		sendFinishedStatus(false);
	}

	private void sendFinishedStatus(boolean success) {
		final Intent intent = new Intent("send_feedback_broadcast");
		intent.putExtra("send_feedback_status", success);
		LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(intent);
	}
}
