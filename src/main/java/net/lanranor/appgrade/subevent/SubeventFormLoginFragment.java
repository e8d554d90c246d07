/*
 * Login form for a subevent. On success it makes the event current and starts EventContentManager
 * with its slug.
 */
package net.lanranor.appgrade.subevent;

import android.content.Intent;
import android.os.Bundle;

import net.lanranor.AppgradeApplication;
import net.lanranor.appgrade.login.FormLoginFragment;
import net.lanranor.contentmanager.EventContentManager;

/**
 * Class that represents the login form of the subevents
 */
public class SubeventFormLoginFragment extends FormLoginFragment {

    public static SubeventFormLoginFragment newInstance(String event_slug) {

        SubeventFormLoginFragment f = new SubeventFormLoginFragment();

        Bundle args = new Bundle();

        // Stored under "event_slug", the same key the content service intent uses below.
        args.putString("event_slug", event_slug);

        f.setArguments(args);

        return f;
    }

    @Override
    protected void openNextScreen() {

        // Global state is updated first, then the service is asked to load this event's content.
        AppgradeApplication.setCurrentEventSlug(mEventSlug);

        Intent serviceIntent = new Intent(getActivity(), EventContentManager.class);
        serviceIntent.putExtra("event_slug", mEventSlug);
        getActivity().startService(serviceIntent);
    }
}
