package net.lanranor.appgrade.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.lanranor.AppgradeApplication;

/**
 * Receives "config_broadcast", sent when a config download or the first-run seeding has stored
 * the config: the theme colours, the drawers and the side menu are set up again, and the home
 * screen is opened if the menu was still empty when the activity started.
 */
public class ConfigBroadcastReceiver extends BroadcastReceiver {

    private final MainActivity mActivity;

    public ConfigBroadcastReceiver(MainActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The first-run seeding sends this broadcast without re-reading the colours itself.
        AppgradeApplication.reconfigure();
        mActivity.updateTheme();
        mActivity.reconfigureMainMenu();
        // A home switched in by an earlier broadcast of the same batch may still be pending.
        mActivity.getSupportFragmentManager().executePendingTransactions();
        if (mActivity.getSupportFragmentManager().getBackStackEntryCount() == 0) {
            mActivity.selectHome();
        }
    }
}
