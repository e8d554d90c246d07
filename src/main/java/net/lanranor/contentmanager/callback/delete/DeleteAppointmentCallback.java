/*
 * Handles the server's reply to deleting one appointment mail. On success it builds a RawMail that
 * carries only the stored id, with active set to 0. It wraps that mail as a one-item list and
 * passes it through manageMails, the same call MailCallback uses to store downloaded mails, then
 * broadcasts true. On failure it only broadcasts false. The list in the response is not read.
 */
package net.lanranor.contentmanager.callback.delete;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawMail;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DeleteAppointmentCallback implements Callback<List<Long>> {

    /**
     * Broadcast action; receivers read the boolean outcome from the extra keyed by
     * DELETE_APPOINTMENT_STATUS.
     */
    public static final String DELETE_APPOINTMENT_BROADCAST = "delete_appointment_broadcast";
    public static final String DELETE_APPOINTMENT_STATUS    = "delete_appointment_status";

    private RequestParams mParams;
    private long mId;

    public DeleteAppointmentCallback(RequestParams params, long id) {
        mParams = params;
        mId = id;
    }

    @Override public void success(List<Long> items, Response response) {
        RawMail mail = new RawMail();
        mail.setId(mId);
        mail.setActive(0);
        InsertionContentManager.INSTANCE.manageMails(InsertionContentManager.INSTANCE.createListItem(mail),
                mParams.eventSlug);
        sendFinishedStatus(true);
    }

    @Override public void failure(RetrofitError error) {
        sendFinishedStatus(false);
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers in this app process see it.
     */
    private void sendFinishedStatus(boolean isSuccess) {
        Intent intent = new Intent(DeleteAppointmentCallback.DELETE_APPOINTMENT_BROADCAST);
        intent.putExtra(DeleteAppointmentCallback.DELETE_APPOINTMENT_STATUS, isSuccess);
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(intent);
    }
}
