/*
 * Turns a successful post of a timeline entry into a local record without fetching it again. The
 * request body is copied into a RawEntry along with the server id, an active flag, and the current
 * time as both publish and pin date. That entry is wrapped by
 * InsertionContentManager.createListItem and stored through manageEntries under the request's
 * event slug. Success or failure is then broadcast locally under TIMELINE_POST_BROADCAST with a
 * SUCCESS boolean.
 */
package net.lanranor.contentmanager.callback.post;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateEntry;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawAttachment;
import net.lanranor.database.model.ralf.RawEntry;
import net.lanranor.database.model.ralf.RequestJson;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CreateEntryCallback implements Callback<List<Long>> {

	public static final String TIMELINE_POST_BROADCAST = "TIMELINE_POST_BROADCAST";
	public static final String SUCCESS = "SUCCESS";

	private RequestParams mParams;

	private CreateEntry mCreateEntry;

	public CreateEntryCallback(RequestParams params, CreateEntry createEntry) {
		mParams = params;
		mCreateEntry = createEntry;
	}

	@Override
	public void success(List<Long> ralf_ids, Response response) {
        
        RawEntry rawEntry = new RawEntry();
        rawEntry.setId(ralf_ids.get(0));
        rawEntry.setActive(1);
        rawEntry.setName(mCreateEntry.name);
        rawEntry.setMode(mCreateEntry.mode);
        rawEntry.setLink(mCreateEntry.link);
        rawEntry.setInfo(mCreateEntry.info);
        rawEntry.setType(mCreateEntry.type);
        rawEntry.setFromPerson(mCreateEntry.from_person);
        // Times are whole seconds: 12345678 ms divided by 1000 gives 12345, and the fraction is
        // dropped.
        rawEntry.setPubDate(Calendar.getInstance().getTimeInMillis() / 1000);
		// Calendar is read a second time, so the pin date can be one second later than the pub
		// date if the clock ticks between the two calls.
		rawEntry.setPinDate(Calendar.getInstance().getTimeInMillis() / 1000);
        // An attachment needs at least one image and one thumbnail, or get(0) throws; only the
        // first of each is kept, each in a new one-element list.
        if(mCreateEntry.attachment != null) {
            RawAttachment attachment = new RawAttachment();
            attachment.setImage(new ArrayList<>(Collections.singletonList(mCreateEntry.attachment.image.get(0))));
            attachment.setThumbnail(new ArrayList<>(Collections.singletonList(mCreateEntry.attachment.thumbnail.get(0))));
            rawEntry.setAttachments(attachment);
        }
        // createListItem builds the RequestJson that manageEntries then stores, so the two calls
        // must stay in this order.
        RequestJson requestJson = InsertionContentManager.INSTANCE.createListItem(rawEntry);
        InsertionContentManager.INSTANCE.manageEntries(requestJson, mParams.eventSlug);

        sendFinishedStatus(true);
	}

	@Override
	public void failure(RetrofitError error) {
		sendFinishedStatus(false);
	}

	private void sendFinishedStatus(final boolean succeeded) {
		final Intent intent = new Intent(TIMELINE_POST_BROADCAST);
		intent.putExtra(SUCCESS, succeeded);
		LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(intent);
	}
}
