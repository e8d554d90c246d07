package net.lanranor.appgrade.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives "login_broadcast", sent when the user logs in or out: the profile header, the drawer
 * tabs and the menu entries that depend on the login are rebuilt, and the action bar's profile
 * picture is redrawn.
 */
public class LoginBroadcastReceiver extends BroadcastReceiver {

    private final MainActivity mActivity;

    public LoginBroadcastReceiver(MainActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mActivity.reconfigureMainMenu();
        mActivity.supportInvalidateOptionsMenu();
    }
}
