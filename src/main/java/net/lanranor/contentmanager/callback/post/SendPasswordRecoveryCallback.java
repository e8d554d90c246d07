/*
 * Reports whether a password recovery request got a successful response by broadcasting a boolean
 * under RECOVERY_PASSWORD_SUCCESS; the string body the server returns is not examined.
 */
package net.lanranor.contentmanager.callback.post;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import net.lanranor.AppgradeApplication;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SendPasswordRecoveryCallback implements Callback<String> {
    public static final String RECOVERY_PASSWORD_BROADCAST = "recovery_password_broadcast";
    /**
     * This extra key differs from the plain "success" key several sibling callbacks use, so
     * receivers must read it through this constant.
     */
    public static final String RECOVERY_PASSWORD_SUCCESS = "recovery_password_success";

    @Override
    public void success(String s, Response response) {
        sendFinishedStatus(true);
    }

    @Override
    public void failure(RetrofitError error) {
        sendFinishedStatus(false);
    }

    private void sendFinishedStatus(boolean success) {
        Intent intent = new Intent(RECOVERY_PASSWORD_BROADCAST);
        intent.putExtra(RECOVERY_PASSWORD_SUCCESS, success);

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(AppgradeApplication.getContext());
        localBroadcastManager.sendBroadcast(intent);
    }
}
