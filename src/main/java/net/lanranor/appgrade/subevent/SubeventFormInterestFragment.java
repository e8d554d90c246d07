/*
 * Interest step of subevent registration. The factory packs the registration details gathered in
 * earlier steps into arguments. On completion it makes this event the current one and starts
 * EventContentManager for that slug.
 */
package net.lanranor.appgrade.subevent;

import android.content.Intent;
import android.os.Bundle;

import net.lanranor.AppgradeApplication;
import net.lanranor.appgrade.login.FormInterestFragment;
import net.lanranor.contentmanager.EventContentManager;

/**
 * Class that represents the interest step of the registration for subevents
 */
public class SubeventFormInterestFragment extends FormInterestFragment {

    /**
     * Stores every registration field as a string argument. Callers that skipped a field pass an
     * empty string.
     */
    public static SubeventFormInterestFragment newInstance(String eventSlug, String name,
                                                           String email, String password, String phone,
                                                           String info, String jobTitle, String company,
                                                           String linkedinUrl) {

        SubeventFormInterestFragment f = new SubeventFormInterestFragment();

        Bundle args = new Bundle();

        // The slug key comes from FormInterestFragment's companion, while the other keys are
        // literal strings.
        args.putString(FormInterestFragment.Companion.getEVENT_SLUG(), eventSlug);
        args.putString("name", name);
        args.putString("email", email);
        args.putString("password", password);
        args.putString("phone", phone);
        args.putString("info", info);
        args.putString("jobTitle", jobTitle);
        args.putString("company", company);
        args.putString("linkedin_url", linkedinUrl);

        f.setArguments(args);

        return f;
    }

    @Override
    protected void openNextScreen() {

        // The current event slug is set before the content service starts, so both refer to the
        // same event.
        AppgradeApplication.setCurrentEventSlug(mEventSlug);

        Intent serviceIntent = new Intent(getActivity(), EventContentManager.class);
        serviceIntent.putExtra("event_slug", mEventSlug);
        getActivity().startService(serviceIntent);
    }
}
