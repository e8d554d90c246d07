/*
 * Handles the Retrofit result of a profile edit. On success it copies the edited fields from the
 * PersonBody into the local person table, calls RequestsManager.getPersonHyperlinks for the same
 * person and event, and reports status 0. On failure it maps the RetrofitError to a numeric code.
 * Every outcome goes out through sendBroadcast, which a subclass can override to reach a different
 * receiver, as EditParticipantFormRegisterCallback does for the register form.
 */
package net.lanranor.contentmanager.callback.put;

import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.contentmanager.callback.put.jsonbody.PersonBody;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.Contract.PersonTable;
import net.lanranor.model.Person;
import net.lanranor.util.ResourceManager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/*
 * This callback perform actions with the user's response from Retrofit:
 * success and failure.
 * On success the user's profile is updated in the database.
 */
public class EditMyParticipantCallback implements Callback<List<Long>>{

	/**
	 * Protected so subclasses share them. The body supplies both the new column values and the row
	 * id used to find the row.
	 */
	protected PersonBody mPerson;
	protected RequestParams mParams;
	
	public EditMyParticipantCallback(RequestParams input, PersonBody person) {
		mPerson = person;
		mParams = input;
	}
	
	@Override
	public void failure(RetrofitError error) {
		// Codes sent are 1 for a bare IOException or an Unauthorized reply, 2 for an unknown host,
		// 4 for HTTP 409, and 5 otherwise.
		sendBroadcast(loginFailure(error));
	}

	/**
	 * Sends the code as the int extra error on the form_login_broadcast action. Both success and
	 * failure pass through here, so overriding it redirects both.
	 */
	protected void sendBroadcast(int loginStatus) {
		Intent intent = new Intent("form_login_broadcast");
		intent.putExtra("error", loginStatus);
		LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(intent);
	}

	@Override
	public void success(List<Long> result, Response response) {
		ContentValues profile = new ContentValues();
		/* Expected response: If the operation is successful new profile is
		 * replaced in the database.
		 */
		profile.put(PersonTable.NAME, mPerson.getName());
		profile.put(PersonTable.INFO, mPerson.getInfo());
		profile.put(PersonTable.JOB_TITLE, mPerson.getJobTitle());
		profile.put(PersonTable.PHONE, mPerson.getPhone());
		profile.put(PersonTable.MAIL, mPerson.getEmail());
		profile.put(PersonTable.IS_AVAILABLE_FOR_MEETING, mPerson.isAvailableForMeeting());
        profile.put(PersonTable.TYPE, mPerson.getType());
        // Company name is written only when meta is present. A body without meta leaves the stored
        // company_name unchanged rather than clearing it, because update touches only the columns
        // put into the ContentValues.
        if (mPerson.getMeta() != null)
            profile.put(PersonTable.COMPANY_NAME, mPerson.getMeta().getCompanyName());

		// The app's own event slug drives the flag lookup and the current-user lookup, while the
		// _ID branches filter on mParams.eventSlug.
		String eventSlug = AppgradeApplication.getAppEventSlug();
		Person myPerson = Person.retrieveMyData(eventSlug);
		// Picks which rows get the profile. In the container app, it is the row with this id in
		// the request's event. With unified login on and a non-empty apid, it is every row sharing
		// the user's apid, with no event filter, so each event's copy is updated. Otherwise it is
		// the same id-and-event match as the container case.
		if (AppgradeApplication.isAppContainer()) {
			AppgradeDatabase.mSqliteDatabase.update(PersonTable.TABLE_NAME, profile, 
					PersonTable._ID + " = ? AND " + PersonTable.EVENT_SLUG + "= ?",
					new String[] {String.valueOf(mPerson.getId()), mParams.eventSlug});
		} else if (ResourceManager.getFlag("event_unified_login_enable", eventSlug) && !myPerson.getApid().isEmpty()) {
			AppgradeDatabase.mSqliteDatabase.update(PersonTable.TABLE_NAME, profile, 
					PersonTable.APID + " = ?",
					new String[] {String.valueOf(myPerson.getApid())});
		} else {
			AppgradeDatabase.mSqliteDatabase.update(PersonTable.TABLE_NAME, profile, 
				PersonTable._ID + " = ? AND " + PersonTable.EVENT_SLUG + "= ?",
				new String[] {String.valueOf(mPerson.getId()), mParams.eventSlug});
		}
		
		// Issued only after the local update, with the same person id and the request's event
		// slug.
		RequestsManager.getPersonHyperlinks(mPerson.getId(), mParams.eventSlug);
		
		sendBroadcast(0);
	}
	
	/*
	 * Method used to find out what kind of error message is displayed to the user.
	 */
	private int loginFailure(RetrofitError error) {
		// The exact-class checks matter because UnknownHostException extends IOException: an
		// instanceof test for IOException would match it first, and 2 could never be returned.
		// Other subclasses, such as SocketTimeoutException, match neither check and end at 5.
		if (error.isNetworkError()) {
			if (isIOException(error)) {
				return 1;
			} else if (isUnknownHostException(error)) {
				return 2;
			}
		} else {
			// For non-network errors, the reason phrase is tested before the status, so a reply
			// whose reason is Unauthorized yields 1 whatever its status code.
			if (isUnauthorizedException(error)) {
				return 1;
			} else if (isConflictError(error)) {
				return 4;
			}
		}
		
		// Fallback for every case not matched above, including network errors whose cause is of
		// any other class.
		return 5;
	}
	
	/*
	 * Server is reachable but answers with the "Unauthorized" reason.
	 */
	private boolean isUnauthorizedException(RetrofitError error) {
		// Matches the reason text, not the status code. A 401 with a different reason phrase falls
		// through to the 409 check and then to 5.
		return (error.getResponse() != null && error.getResponse().getReason().equals("Unauthorized"));
	}
	
	private boolean isConflictError(RetrofitError error) {
		// Checks for a missing response before reading the status.
		return (error.getResponse() != null && error.getResponse().getStatus() == 409);
	}
	
	/*
	 * I/O error report when talking to the server.
	 */
	private boolean isIOException(RetrofitError error) {
		return (error.getCause().getClass().equals(IOException.class));
	}
	
	private boolean isUnknownHostException(RetrofitError error) {
		return (error.getCause().getClass().equals(UnknownHostException.class));
	}
}
