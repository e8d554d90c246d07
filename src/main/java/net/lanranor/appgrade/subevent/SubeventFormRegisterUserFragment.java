/*
 * First step of subevent registration, collecting name, email, password and optionally LinkedIn.
 * connect picks the next screen from the event's configured hidden fields: the about form if any
 * of phone, info, company name or job title is visible, the interest form if the event has
 * categories, or direct person creation. In the app container it always creates the person
 * straight away. openNextScreen makes the event current and starts EventContentManager, also
 * telling it whether registration happened in the container.
 */
package net.lanranor.appgrade.subevent;

import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.appgrade.login.FormRegisterUserFragment;
import net.lanranor.contentmanager.EventContentManager;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.util.ResourceManager;

/**
 * Class that represents the registration form for subevents
 */
public class SubeventFormRegisterUserFragment extends FormRegisterUserFragment {

    /**
     * Intent extra key that tells EventContentManager whether registration ran inside the app
     * container.
     */
    public static final String IS_REGISTERING_ON_CONTAINER = "isRegisteringOnContainer";

    public static SubeventFormRegisterUserFragment newInstance(String event_slug) {

        SubeventFormRegisterUserFragment f = new SubeventFormRegisterUserFragment();

        Bundle args = new Bundle();

        args.putString("event_slug", event_slug);

        f.setArguments(args);
        
        return f;
    }

    @Override
    protected void openNextScreen() {

        AppgradeApplication.setCurrentEventSlug(mEventSlug);

        Intent serviceIntent = new Intent(getActivity(), EventContentManager.class);
        serviceIntent.putExtra("event_slug", mEventSlug);
        // The flag is read at send time from AppgradeApplication.isAppContainer.
        serviceIntent.putExtra(IS_REGISTERING_ON_CONTAINER, AppgradeApplication.isAppContainer());
        getActivity().startService(serviceIntent);
    }

    @Override
    protected void connect() {

        // The event slug doubles as the config path for the lookup below.
        String postUserPath = mEventSlug;
        // The container path skips the hidden-fields check and every follow-up form.
        if (AppgradeApplication.isAppContainer()) {
            createPerson();
            return;
        }

        List<String> register_hidden_fields = ResourceManager.getConfigList("login_register_hidden_fields", postUserPath);

        // All four fields must be hidden to skip the about form. If even one is visible, the else
        // branch opens it.
        if (register_hidden_fields.contains("phone") &&
            register_hidden_fields.contains("info") &&
            register_hidden_fields.contains("company_name") &&
            register_hidden_fields.contains("job_title")) {

            if (AppgradeDatabase.getInstance().hasLoginOptionCategories(mEventSlug)) {
                // Start SubeventFormInterestFragment if event has categories
                SubeventFormInterestFragment registerInterestFormFragment =
                        SubeventFormInterestFragment.newInstance(
                                mEventSlug,
                                mRegisterName.getText().toString(),
                                mRegisterEmail.getText().toString(),
                                mRegisterPassword.getText().toString(),
                                "",
                                "",
                                "",
                                "",
                                mRegisterLinkedInProfile);
                // The four about fields are passed as empty strings because this path collects
                // none of them.
                getBaseActivity().switchContent(registerInterestFormFragment);
            } else {
                // Else create the person directly
                createPerson();
            }
        } else {
            // Start SubeventFormRegisterAboutFragment if any of phone, info,
            // company_name or job_title is not hidden
            SubeventFormRegisterAboutFragment registerAboutFormFragment =
                    SubeventFormRegisterAboutFragment.newInstance(mEventSlug,
                            mRegisterName.getText().toString(),
                            mRegisterEmail.getText().toString(),
                            mRegisterPassword.getText().toString(),
                            mRegisterLinkedInProfile
                    );
            getBaseActivity().switchContent(registerAboutFormFragment);
        }
    }

}
