/*
 * Handles the server reply to a meeting response. On success it stores a local mail record of type
 * meeting_response under the returned id, linked to the original through parent, and inserts it
 * for the request's event. Both outcomes broadcast the same action carrying an id and the response
 * status. Failure sends id 0, so receivers tell the outcomes apart by the id.
 */
package net.lanranor.contentmanager.callback.post;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.callback.post.jsonbody.MeetingResponse;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawMail;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ReplyMeetingCallback implements Callback<List<Long>> {
    public final static String SEND_MEETING_RESPONSE_BROADCAST = "send_meeting_response_broadcast";
    private MeetingResponse mMeetingResponse;
    private RequestParams mParams;

    public ReplyMeetingCallback(RequestParams params, MeetingResponse meetingResponse) {
        mMeetingResponse = meetingResponse;
        mParams = params;
    }

    @Override
    public void failure(RetrofitError error) {
        sendFinishedStatus(0);
    }

    @Override
    public void success(List<Long> longs, Response response) {
        RawMail rawMail = new RawMail();
        rawMail.setId(longs.get(0));
        // The same server id is also kept, as a string, in the external id.
        rawMail.setExtId(String.valueOf(longs.get(0)));
        rawMail.setParent(mMeetingResponse.parent);
        rawMail.setActive(1);
        rawMail.setType("meeting_response");
        // Creation time is the device clock truncated to whole seconds; for example 4,999 ms
        // becomes 4.
        Calendar now = Calendar.getInstance(Locale.getDefault());
        rawMail.setCreateTime(now.getTimeInMillis() / 1000);
        rawMail.setStatus(mMeetingResponse.status);
        rawMail.setFrom(mMeetingResponse.from_person);
        rawMail.setPerson(mMeetingResponse.person);

        InsertionContentManager.INSTANCE.manageMails(InsertionContentManager.INSTANCE.createListItem(rawMail),
                mParams.eventSlug);

        // Broadcasts the server id of the new mail; the failure path sends 0 here instead.
        sendFinishedStatus(longs.get(0));
    }

    private void sendFinishedStatus(long id) {
        Intent intent = new Intent(SEND_MEETING_RESPONSE_BROADCAST);
        intent.putExtra("_id", id);
        // The status comes from the submitted body on both paths, so a receiver sees the intended
        // status even when the request failed.
        intent.putExtra("status", mMeetingResponse.status);
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(intent);
    }
}
