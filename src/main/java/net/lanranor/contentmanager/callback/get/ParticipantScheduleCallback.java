/*
 * Replaces one person's stored busy times for an event with the mail items from a single response.
 * On success it deletes that person's rows for the event, inserts each item whose status is 1,
 * then broadcasts true. On failure it only broadcasts, with the person id and a status flag.
 */
package net.lanranor.contentmanager.callback.get;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;

import java.util.Calendar;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RawMail;
import net.lanranor.database.model.ralf.RequestJson;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ParticipantScheduleCallback implements Callback<RequestJson<RawMail>> {

	/**
	 * Listeners read PARTICIPANT_CALENDAR_PERSON_ID as a long and PARTICIPANT_CALENDAR_STATUS as a
	 * boolean from this broadcast.
	 */
	public final static String PARTICIPANT_CALENDAR_BROADCAST = "participant_agenda_finish";
	public final static String PARTICIPANT_CALENDAR_PERSON_ID = "person_id";
	public final static String PARTICIPANT_CALENDAR_STATUS = "status";
	
	private long mPersonId;
	private RequestParams mParams;

	public ParticipantScheduleCallback(RequestParams params, long personId) {
		mPersonId = personId;
		mParams = params;
	}

	@Override
	public void failure(RetrofitError arg0) {
		// getResponse() is null when no HTTP reply arrived, so the status check only runs on real
		// replies; every error other than 404 reports false.
		if (arg0.getResponse() != null
				&& arg0.getResponse().getStatus() == 404) {
			// 404, no calendar available
			sendFinishedStatus(true);
		} else {
			sendFinishedStatus(false);
		}
	}

	/**
	 * The delete runs before the content check, so an empty or null list still clears this
	 * person's stored schedule for the event.
	 */
	@Override
	public void success(RequestJson<RawMail> rawMail, Response arg1) {

		// Delete the current schedule for this user
		deleteAllMailData();

		// Add all the new data if there is data available
		if (rawMail.content != null && rawMail.content.size() > 0) {

			for (RawMail mailItem : rawMail.content) {
				// Items with any other status are skipped and, since the old rows were deleted,
				// leave no row behind.
				if (mailItem.getStatus() == 1) {
					ContentValues cv = new ContentValues();
					cv.put("event_slug", mParams.eventSlug);
					cv.put("startdate", mailItem.getStartTime());
					cv.put("enddate", mailItem.getEndTime());
					// Stored in seconds.
					cv.put("recorddate", Calendar.getInstance()
							.getTimeInMillis() / 1000);
					cv.put("name", "");
					// The mail's id, so each busy time keeps its own row.
					cv.put("_id", mailItem.getId());
					cv.put("person_id", mPersonId);

					// With CONFLICT_REPLACE, a later item with the same _id overwrites the earlier
					// row instead of failing the insert.
					AppgradeDatabase.mSqliteDatabase.insertWithOnConflict(
							"participant_agenda", null, cv,
							SQLiteDatabase.CONFLICT_REPLACE);
				}
			}
		}

		sendFinishedStatus(true);
	}

	private void sendFinishedStatus(boolean status) {
		Intent i = new Intent(PARTICIPANT_CALENDAR_BROADCAST);

		i.putExtra(PARTICIPANT_CALENDAR_PERSON_ID, mPersonId);
		i.putExtra(PARTICIPANT_CALENDAR_STATUS, status);

		LocalBroadcastManager lbc = LocalBroadcastManager
				.getInstance(AppgradeApplication.getContext());
		lbc.sendBroadcast(i);
	}

	private void deleteAllMailData() {
		AppgradeDatabase.mSqliteDatabase.delete("participant_agenda", "person_id = ? AND event_slug = ?", 
				new String[] {String.valueOf(mPersonId), mParams.eventSlug});
	}

}
