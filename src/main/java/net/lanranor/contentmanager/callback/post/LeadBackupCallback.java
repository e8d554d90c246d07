/*
 * Turns the result of a lead backup request into a local broadcast carrying a boolean success
 * flag; the response body, typed as Object, is ignored.
 */
package net.lanranor.contentmanager.callback.post;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import net.lanranor.AppgradeApplication;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LeadBackupCallback implements Callback<Object> {
    /**
     * Receivers register for this action and read BROADCAST_SUCCESS; success and failure send the
     * same broadcast and differ only in the flag.
     */
    public static final String LEAD_BACKUP_BROADCAST = "lead_backup_broadcast";
    public static final String BROADCAST_SUCCESS = "success";

    @Override
    public void success(Object object, Response response) {
        sendFinishedStatus(true);
    }

    @Override
    public void failure(RetrofitError error) {
        sendFinishedStatus(false);
    }

    private void sendFinishedStatus(boolean success) {
        Intent intent = new Intent(LEAD_BACKUP_BROADCAST);
        intent.putExtra(BROADCAST_SUCCESS, success);

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(AppgradeApplication.getContext());
        localBroadcastManager.sendBroadcast(intent);
    }
}
