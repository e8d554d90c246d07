/*
 * Logs the user out after the app has stayed in the background too long, using activity lifecycle
 * callbacks. Counts of started and stopped activities tell whether the app is visible. When the
 * last visible activity stops, the current time is saved in the app event's preferences. When
 * MainActivity next resumes, that time is checked against the event's limit in seconds; once the
 * limit has passed, the user is logged out and sent to LoginActivity in a fresh task, and
 * otherwise the saved time is cleared.
 */
package net.lanranor.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import net.lanranor.AppgradeApplication;
import net.lanranor.appgrade.main.LoginActivity;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.model.User;

public class LogoutPeriodicTimeManager implements Application.ActivityLifecycleCallbacks {

    /**
     * The app counts as visible while started > stopped; only the difference between the counters
     * matters.
     */
    private int started;
    private int stopped;

    @Override
    public void onActivityResumed(final Activity activity) {

        String appEventSlug = AppgradeApplication.getAppEventSlug();

        // The limit is in seconds. Empty means no automatic logout, and any other value must parse
        // as an int.
        String logoutPeriodicTime = ResourceManager.getString("logout_periodic_time", appEventSlug);

        long appEntersBackgroundTime = AppgradeApplication.getContext().getSharedPreferences(appEventSlug, Context.MODE_PRIVATE)
                .getLong(SharedPreferencesTags.APP_ENTERS_BACKGROUND_TIMESTAMP, 0);

        int logoutPeriodicLimit = TextUtils.isEmpty(logoutPeriodicTime) ? 0 : Integer.parseInt(logoutPeriodicTime);

        boolean isPeriodicExpired = false;
        if(appEntersBackgroundTime != 0) {
            long timeElapsed = System.currentTimeMillis() - appEntersBackgroundTime;
            // Example: limit "300", backgrounded at T and resumed at T+301000 ms gives 301000 >=
            // 300000, so the session has expired.
            isPeriodicExpired = timeElapsed >= logoutPeriodicLimit * 1000;
        }

        // onActivityStarted has already counted this activity, so a returning app is visible here.
        if(activity instanceof MainActivity && isApplicationVisible()) {
            if(User.isLoggedIn(appEventSlug) && logoutPeriodicLimit > 0 && isPeriodicExpired) {
                AppgradeApplication.setCurrentEventSlug(appEventSlug);
                ((MainActivity)activity).changeEvent();
                openLoginActivity(activity);
            } else if(appEntersBackgroundTime != 0) {
                setBackgroundTimestamp(0);
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        stopped++;

        // Cleared first, so a stop that leaves another activity visible, such as moving between
        // screens, leaves no timestamp behind.
        setBackgroundTimestamp(0);

        if(!isApplicationVisible())
            setBackgroundTimestamp(System.currentTimeMillis());
    }

    private void openLoginActivity(Activity activity) {
        User.logout();
        changeToLoginActivity(activity);
        setBackgroundTimestamp(0);
    }

    private void setBackgroundTimestamp(long timestamp) {
        SharedPreferences.Editor editor = AppgradeApplication.getContext().getSharedPreferences(AppgradeApplication.getAppEventSlug(), Context.MODE_PRIVATE).edit();
        editor.putLong(SharedPreferencesTags.APP_ENTERS_BACKGROUND_TIMESTAMP, timestamp);
        editor.commit();
    }

    private void changeToLoginActivity(Activity activity) {
        Intent intent = new Intent().setClass(activity, LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK removes the existing activities, so Back cannot return
        // to the logged-in screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    public boolean isApplicationVisible() {
        return started > stopped;
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) { }

    @Override
    public void onActivityDestroyed(Activity activity) { }

    @Override
    public void onActivityPaused(Activity activity) { }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) { }
}
