/*
 * Handles the reply to sending a mail, which by its type may be a meeting or a message. On
 * success, the request body plus the server id and the current time become a RawMail stored
 * locally through InsertionContentManager, and meetings or messages mark their conversation read.
 * Two broadcasts follow: one carries the new mail id and one tells mail lists to refresh. On
 * failure, a mail id of 0 is broadcast, with a conflict message for HTTP 409.
 */
package net.lanranor.contentmanager.callback.post;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.contentmanager.BookmarkManager;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateMail;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawMail;
import net.lanranor.database.model.ralf.RequestJson;
import net.lanranor.model.Mail;
import net.lanranor.util.ResourceManager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CreateMailCallback implements Callback<List<Long>> {

	public static final String SEND_MAIL_BROADCAST = "send_mail_broadcast";

	private RequestParams mParams;

	private CreateMail mMail;

	public CreateMailCallback(RequestParams params, CreateMail mail) {
		mParams = params;
		mMail = mail;
	}

	@Override
	public void success(List<Long> ralf_ids, Response response) {
        final RawMail rawMail = new RawMail();
        rawMail.setId(ralf_ids.get(0));
        rawMail.setActive(1);
        rawMail.setType(mMail.type);
        rawMail.setName(mMail.name);
        rawMail.setInfo(mMail.info);
        rawMail.setLocal(mMail.local);
        rawMail.setStatus(mMail.status);
        rawMail.setFrom(mMail.from_person);
        rawMail.setCreateTime(Calendar.getInstance(Locale.getDefault()).getTimeInMillis() / 1000);
        // A new mail has the same updated time as its create time.
        rawMail.setUpdatedTime(rawMail.getCreateTime());
        rawMail.setStartTime(mMail.start_time);
        rawMail.setEndTime(mMail.end_time);
        rawMail.setParent(mMail.parent);
        rawMail.setPerson(mMail.person);

        final RequestJson requestJson = InsertionContentManager.INSTANCE.createListItem(rawMail);
        InsertionContentManager.INSTANCE.manageMails(requestJson, mParams.eventSlug);

		// equals is called on mMail.type, so a null type throws here after the mail is stored. A
		// parent of 0 makes the new mail's own id the conversation to mark read; a reply with
		// parent 42 marks conversation 42.
		if (mMail.type.equals("meeting") || mMail.type.equals("message")) {
			// mark the conversation as read
			BookmarkManager.saveActionAsync(Mail.retrieveData(mMail.parent != 0 ? mMail.parent : ralf_ids.get(0)),
					"read", "", Calendar.getInstance().getTimeInMillis() / 1000, 1);
		}

		// mail_id carries the new server id, and error_message is null on this path.
		sendFinishedStatus(ralf_ids.get(0));

		LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(
				new Intent("update_mail_broadcast"));
	}

	@Override
	public void failure(RetrofitError error) {
		// A null response means no HTTP reply arrived, as with a network error, and it is reported
		// like any other failure.
		if (error.getResponse() != null) {
			if(error.getResponse().getStatus() == 409) { //Meeting conflict
				sendFinishedStatus(0, ResourceManager.getString(R.string.meeting_conflict));
			} else {
				sendFinishedStatus(0);
			}
		} else {
			sendFinishedStatus(0);
		}
	}

	/**
	 * Overload for the cases that have no error message.
	 */
	private void sendFinishedStatus(long mail_id) { sendFinishedStatus(mail_id, null); }

	/**
	 * Every failure path sends a mail_id of 0, and only the 409 case adds an error message.
	 */
	private void sendFinishedStatus(long mail_id, String errorMessage) {
		final Intent intent = new Intent(SEND_MAIL_BROADCAST);
		intent.putExtra("mail_id", mail_id);
		intent.putExtra("error_message", errorMessage);
		LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(intent);
	}
}
