/*
 * Second registration step of the restricted flow, collecting phone, info, job title and company.
 * Name, email, password and LinkedIn URL arrive as arguments set by newInstance. connect builds
 * mUser with a PersonBody from all these values. It then either hands the values on to
 * RestrictedFormInterestFragment, when the event has login option categories, or calls doRequest.
 * openNextScreen makes the same categories check to choose between the interest screen and
 * MainActivity.
 */
package net.lanranor.appgrade.login.restricted;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.List;

import net.lanranor.R;
import net.lanranor.appgrade.login.FormRegisterAboutFragment;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.contentmanager.callback.put.jsonbody.PersonBody;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.User;
import net.lanranor.util.ResourceManager;

public class RestrictedFormRegisterAboutFragment extends FormRegisterAboutFragment {

    /**
     * The keys written here are the ones connect reads. linkedInProfile may be null or empty, in
     * which case connect adds no hyperlink.
     */
    public static RestrictedFormRegisterAboutFragment newInstance(String name, String email, String password, String linkedInProfile) {
        RestrictedFormRegisterAboutFragment registerFragment = new RestrictedFormRegisterAboutFragment();

        Bundle args = new Bundle();
        args.putString("name", name);
        args.putString("email", email);
        args.putString("password", password);
        args.putString("linkedin_url", linkedInProfile);
        registerFragment.setArguments(args);

        return registerFragment;
    }

    @Override
    protected void setActionBarTitle() {
        getBaseActivity().configureActionBar("");
    }

    @Override
    protected void openNextScreen() {
        getBaseActivity().dismissProgressDialog();

        if(AppgradeDatabase.getInstance().hasLoginOptionCategories(mEventSlug)) {
            getBaseActivity().switchContent(new RestrictedFormInterestFragment());
        } else {
            // finish only schedules closing, so getActivity is still available to build the intent
            // below.
            getActivity().finish();
            startActivity(new Intent().setClass(getActivity(), MainActivity.class));
        }
    }

    @Override
    protected void connect() {
        // mUser is rebuilt on every connect, so values from an earlier attempt are replaced.
        mUser = new User();
        PersonBody personBody = new PersonBody();
        personBody.setName(getArguments().getString("name"));
        personBody.setEmail(getArguments().getString("email"));
        personBody.setInfo(mRegisterInfo.getText().toString());
        personBody.setJobTitle(mRegisterJobTitle.getText().toString());
        personBody.setPhone(mRegisterPhone.getText().toString());
        // Every registrant from this form is marked available for meetings and typed as
        // participant.
        personBody.setIsAvailableForMeeting(1);
        personBody.setType("participant");
        // The meta object from getMeta is changed and then set back on the body.
        PersonBody.Meta meta = personBody.getMeta();
        meta.setCompanyName(mRegisterCompany.getText().toString());
        personBody.setMeta(meta);
        mUser.setPerson(personBody);

        // The user's login name is the email address.
        mUser.setName(getArguments().getString("email"));
        mUser.setPassword(getArguments().getString("password"));

        // The hyperlink is added only when a LinkedIn URL was given. Its name and icon come from
        // resources specific to the event.
        if(!TextUtils.isEmpty(getArguments().getString("linkedin_url"))) {
            List<PersonBody.Hyperlink> hyperlinkList = personBody.getHyperlink();
            PersonBody.Hyperlink linkedInProfileHyperlink = personBody.createHyperlink();
            linkedInProfileHyperlink.setName(ResourceManager
                    .getString(R.string.hyperlink_linkedin_name, mEventSlug));
            linkedInProfileHyperlink.setIcon(ResourceManager
                    .getString(R.string.hyperlink_linkedin_icon, mEventSlug));
            linkedInProfileHyperlink.setUrl(getArguments().getString("linkedin_url"));
            hyperlinkList.add(linkedInProfileHyperlink);
        }

        // If required data is missing, a warning is shown and nothing is sent.
        if(isRequiredDataFilled()) {
            if(AppgradeDatabase.getInstance().hasLoginOptionCategories(mEventSlug)) {
                // The interest screen receives the raw field values in newInstance's order; the
                // mUser built above is not passed to it.
                RestrictedFormInterestFragment interestFragment =
                        RestrictedFormInterestFragment.Companion
                                .newInstance(
                                        getArguments().getString("name"),
                                        getArguments().getString("email"),
                                        getArguments().getString("password"),
                                        mRegisterPhone.getText().toString(),
                                        mRegisterInfo.getText().toString(),
                                        mRegisterJobTitle.getText().toString(),
                                        mRegisterCompany.getText().toString(),
                                        getArguments().getString("linkedin_url"));
                getBaseActivity().switchContent(interestFragment);
            } else {
                // doRequest is inherited, and mUser is fully built before it runs.
                doRequest();
            }
        } else {
            showWarningDialog();
        }
    }
}
