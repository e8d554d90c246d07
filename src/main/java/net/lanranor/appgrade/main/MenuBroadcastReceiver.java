package net.lanranor.appgrade.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.lanranor.AppgradeApplication;
import net.lanranor.database.AppgradeDatabase;

/**
 * Receives "menu_broadcast" after a menu download. An event change that was waiting for the new
 * event's menu is completed; otherwise the side menu is rebuilt.
 */
public class MenuBroadcastReceiver extends BroadcastReceiver {

    private final MainActivity mActivity;

    public MenuBroadcastReceiver(MainActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String currentEventSlug = AppgradeApplication.getCurrentEventSlug();
        // prepareToChangeEventWithoutNotification sets the current slug before the activity
        // switches, so a different slug here means the change still waits for this menu.
        if (!currentEventSlug.equals(mActivity.getEventSlug())) {
            if (AppgradeDatabase.getInstance().hasMenuByEventSlug(currentEventSlug)) {
                mActivity.dismissProgressDialog();
                mActivity.changeEvent();
            }
        } else {
            mActivity.updateMenu();
        }
    }
}
