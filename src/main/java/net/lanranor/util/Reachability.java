/*
 * Reports whether the device has an active network that is connected at this moment.
 */
package net.lanranor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import net.lanranor.AppgradeApplication;

public class Reachability {

    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) AppgradeApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // With no active network, as in airplane mode, the result is null and the method returns
        // false.
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
