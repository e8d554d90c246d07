/*
 * Each time MainActivity resumes while the app is visible, rechecks the saved login of the main
 * event and of every subevent in the local database. Visibility is judged from counts of started
 * and stopped activities. Each check is a request whose result comes back as a
 * "form_login_unified_broadcast" local broadcast. count tracks requests still waiting, and
 * loginReceiver removes itself when it reaches zero. An unauthorized answer logs the user out of
 * that event and may switch event or restart login.
 */
package net.lanranor.util;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import java.util.ArrayList;

import net.lanranor.AppgradeApplication;
import net.lanranor.appgrade.login.FormCallbackFragment;
import net.lanranor.appgrade.main.LoginActivity;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.contentmanager.RalfRequest;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.RestManager;
import net.lanranor.contentmanager.callback.post.UserAttendeePasshashCallback;
import net.lanranor.contentmanager.callback.post.jsonbody.UserPasshash;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Subevent;
import net.lanranor.model.User;

public class LogoutBannedUserManager implements Application.ActivityLifecycleCallbacks {

    /**
     * Last resumed MainActivity, used by loginReceiver to change event or start the login screen.
     */
    private MainActivity mainActivity;
    /**
     * Number of credential requests whose broadcast has not yet arrived.
     */
    private int count;
    /**
     * Running totals; only how started compares with stopped is used.
     */
    private int started;
    private int stopped;

    @Override
    public void onActivityStarted(Activity activity) {
        started++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        stopped++;
    }


    @Override
    public void onActivityResumed(Activity activity) {
        if (activity instanceof MainActivity) {

            if (isApplicationVisible())
            {
                // Unregistering first means repeated resumes leave the receiver registered only
                // once.
                LocalBroadcastManager.getInstance(activity).unregisterReceiver(loginReceiver);
                LocalBroadcastManager.getInstance(activity).registerReceiver(loginReceiver,
                        new IntentFilter("form_login_unified_broadcast"));

                mainActivity = (MainActivity) activity;

                // The main event's slug comes first, followed by the "slug" column of every stored
                // subevent.
                ArrayList<String> slugs = new ArrayList<>();
                slugs.add(AppgradeApplication.getAppEventSlug());

                Cursor c = AppgradeDatabase.getInstance().retrieveAllSubevents();
                while (c.moveToNext()) {
                    slugs.add(c.getString(c.getColumnIndex("slug")));
                }
                c.close();

                // Re-validate the stored credentials of every event the user is logged into
                for (String slug : slugs) {
                    // Credentials are kept per event in SharedPreferences named by the slug. Only
                    // events with both a non-empty username and a non-empty authorization are
                    // rechecked, and each request sent adds one to count.
                    SharedPreferences prefs = AppgradeApplication.getContext().getSharedPreferences(slug, Context.MODE_PRIVATE);

                    String username = prefs.getString("userUsername", "");
                    String password = prefs.getString("userAuthorization", "");

                    if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {

                        RalfRequest ralfApi = RestManager.createRalfClient("https://api.eventapp.example/api/v1_1/event/" + slug, 120);
                        RequestParams requestParams = new RequestParams(ralfApi, false);

                        requestParams.eventSlug = slug;
                        UserPasshash user = new UserPasshash();
                        user.name = username;
                        user.pass_hash = password;

                        requestParams.request.userAttendeePasshash(user, true, requestParams.source, new UserAttendeePasshashCallback(requestParams, user));

                        count++;
                    }
                }

                // If no request went out, no result broadcast will come, so the receiver is
                // removed now.
                if (count == 0) {
                    LocalBroadcastManager.getInstance(activity).unregisterReceiver(loginReceiver);
                }
            }


        }
    }

    public boolean isApplicationVisible()
    {
        // Visible while more starts than stops have been counted: 3 starts and 2 stops is visible,
        // 2 and 2 is not.
        return started > stopped;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }


    @Override
    public void onActivityDestroyed(Activity activity) {
    }


    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast settles one request.
            count--;

            String eventSlug = intent.getStringExtra("event_slug");

            // A missing error extra reads as 0, meaning no error.
            Integer errorCode = intent.getIntExtra("error", 0);

            if (errorCode > 0) {
                // Error 9: the user has been banned from the event
                if (errorCode == FormCallbackFragment.ERROR_UNAUTHORIZED) {

                    User.logoutFromEvent(eventSlug);

                    // For a restricted event banned from the main event, it resets the current
                    // event to the main one and starts LoginActivity in a new task that clears the
                    // old one. For a restricted subevent that is current, it prepares a switch to
                    // its parent. An unrestricted event triggers changeEvent only when it is the
                    // current one.
                    if (ResourceManager.getFlag("event_restricted", eventSlug)) {

                        if (eventSlug.equals(AppgradeApplication.getAppEventSlug())) {
                            AppgradeApplication.setCurrentEventSlug(AppgradeApplication.getAppEventSlug());
                            mainActivity.changeEvent();

                            Intent i = new Intent().setClass(mainActivity, LoginActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            mainActivity.startActivity(i);
                        } else {
                            if (eventSlug.equals(AppgradeApplication.getCurrentEventSlug())) {
                                mainActivity.prepareToChangeEvent(Subevent.retrieveParentSlug(eventSlug));
                            }
                        }
                    } else {
                        if (eventSlug.equals(AppgradeApplication.getCurrentEventSlug())) {
                            mainActivity.changeEvent();
                        }
                    }


                }
            }

            // Once the last result arrives, the receiver removes itself.
            if (count == 0) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            }
        }
    };

}
