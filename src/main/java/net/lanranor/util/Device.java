package net.lanranor.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import net.lanranor.AppgradeApplication;

/**
 * Facts about the app and the device, for feedback reports and image sizing.
 */
public class Device {

    /**
     * The version name of the installed app, or an empty string if the package cannot be read.
     */
    public static String getAppVersion() {
        Context context = AppgradeApplication.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The empty string lets a feedback report still be built when the package lookup
            // fails.
            e.printStackTrace();
            return "";
        }
    }

    public static String getAndroidVersion() {
        // E.g. "9 (API 28)".
        return Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * Width of the screen in pixels.
     */
    public static int getWindowWidth() {
        // This is in physical pixels, not dp; divide by the density for dp.
        return AppgradeApplication.getContext().getResources().getDisplayMetrics().widthPixels;
    }
}
