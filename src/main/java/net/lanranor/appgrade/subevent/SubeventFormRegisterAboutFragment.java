/*
 * About step of subevent registration, shown after the user form. connect builds a User holding a
 * participant PersonBody from the earlier arguments and this screen's fields. It then branches
 * three ways: go to the interest form if the event has login categories, send the request
 * directly, or show a warning when required data is missing. openNextScreen makes the event
 * current and starts EventContentManager.
 */
package net.lanranor.appgrade.subevent;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.login.FormRegisterAboutFragment;
import net.lanranor.contentmanager.EventContentManager;
import net.lanranor.contentmanager.callback.put.jsonbody.PersonBody;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.User;
import net.lanranor.util.ResourceManager;

/**
 * Class that represents the about form of the registration for subevents
 */
public class SubeventFormRegisterAboutFragment extends FormRegisterAboutFragment {

    /**
     * Carries the first step's name, email, password and LinkedIn URL. This screen adds phone,
     * info, job title and company.
     */
    public static SubeventFormRegisterAboutFragment newInstance(String eventSlug, String name,
                                                                String email, String password,
                                                                String linkedinUrl) {
        SubeventFormRegisterAboutFragment f = new SubeventFormRegisterAboutFragment();
        Bundle args = new Bundle();
        args.putString("event_slug", eventSlug);
        args.putString("name", name);
        args.putString("email", email);
        args.putString("password", password);
        args.putString("linkedin_url", linkedinUrl);

        f.setArguments(args);

        return f;
    }

    @Override
    protected void openNextScreen() {

        AppgradeApplication.setCurrentEventSlug(mEventSlug);

        Intent serviceIntent = new Intent(getActivity(), EventContentManager.class);
        serviceIntent.putExtra("event_slug", mEventSlug);
        getActivity().startService(serviceIntent);
    }

    @Override
    protected void connect() {

        // A fresh User is built on each connect, replacing any earlier one.
        mUser = new User();

        PersonBody personBody = new PersonBody();
        personBody.setName(getArguments().getString("name"));
        personBody.setEmail(getArguments().getString("email"));
        personBody.setInfo(mRegisterInfo.getText().toString());
        personBody.setJobTitle(mRegisterJobTitle.getText().toString());
        personBody.setPhone(mRegisterPhone.getText().toString());
        // Every registrant here is a participant available for meetings.
        personBody.setIsAvailableForMeeting(1);
        personBody.setType("participant");

        // The company goes into the body's Meta object, which is then set back on the body.
        PersonBody.Meta meta = personBody.getMeta();
        meta.setCompanyName(mRegisterCompany.getText().toString());
        personBody.setMeta(meta);

        // With unified login, the ids already stored for this event are reused, so the existing
        // participant and user are targeted.
        if (AppgradeApplication.isUnifiedLogin()) {
            personBody.setId(User.getParticipantId(mEventSlug));
            mUser.setId(User.getUserId(mEventSlug));
        }

        mUser.setPerson(personBody);
        // The account name is the email address.
        mUser.setName(getArguments().getString("email"));
        mUser.setPassword(getArguments().getString("password"));

        // A LinkedIn hyperlink is added only when a URL was given. Its name and icon come from
        // event-specific strings.
        if (!TextUtils.isEmpty(getArguments().getString("linkedin_url"))) {
            List<PersonBody.Hyperlink> hyperlink = personBody.getHyperlink();
            PersonBody.Hyperlink hyperlinkObj = personBody.createHyperlink();
            hyperlinkObj.setName(ResourceManager.getString(R.string.hyperlink_linkedin_name, mEventSlug));
            hyperlinkObj.setIcon(ResourceManager.getString(R.string.hyperlink_linkedin_icon, mEventSlug));
            hyperlinkObj.setUrl(getArguments().getString("linkedin_url"));
            hyperlink.add(hyperlinkObj);
        }

        // Required data is checked only after the user object is built, and it gates both
        // branches.
        if (isRequiredDataFilled()) {
            if (AppgradeDatabase.getInstance().hasLoginOptionCategories(mEventSlug)) {
                // If the event has categories move to the interest form
                SubeventFormInterestFragment registerInterestFormFragment =
                        SubeventFormInterestFragment.newInstance(mEventSlug,
                        getArguments().getString("name"),
                        getArguments().getString("email"),
                        getArguments().getString("password"),
                        mRegisterPhone.getText().toString(),
                        mRegisterInfo.getText().toString(),
                        mRegisterJobTitle.getText().toString(),
                        mRegisterCompany.getText().toString(),
                        getArguments().getString("linkedin_url")
                        );
                getBaseActivity().switchContent(registerInterestFormFragment);
            } else {
                // The progress dialog is shown before the request starts. The two false flags go
                // to doRequest as they stand.
                getBaseActivity().showProgressDialog(ResourceManager.getString(R.string.login_loading, mEventSlug));
                doRequest(mEventSlug, false, false);
            }
        } else {
            showWarningDialog();
        }
    }
}
