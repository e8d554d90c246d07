/*
 * First registration form of the restricted flow. connect uses the configured hidden fields to
 * decide whether the about step is needed. If phone, info, company name and job title are all
 * hidden, it goes to the interest screen or creates the person directly. Otherwise it passes name,
 * email, password and LinkedIn profile to RestrictedFormRegisterAboutFragment. openNextScreen runs
 * after person creation and chooses between the interest screen and MainActivity.
 */
package net.lanranor.appgrade.login.restricted;

import android.content.Intent;

import java.util.List;

import net.lanranor.appgrade.login.FormRegisterUserFragment;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.util.ResourceManager;

public class RestrictedFormRegisterUserFragment extends FormRegisterUserFragment {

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
            getActivity().finish();
            startActivity(new Intent().setClass(getActivity(), MainActivity.class));
        }
    }

    @Override
    protected void connect() {
        List<String> hiddenFieldsList = ResourceManager.getConfigList("login_register_hidden_fields", mEventSlug);

        // All four fields must be hidden to skip the about step. For example, hiding only phone
        // and info still opens RestrictedFormRegisterAboutFragment.
        if (hiddenFieldsList.contains("phone") && hiddenFieldsList.contains("info")
                && hiddenFieldsList.contains("company_name") && hiddenFieldsList.contains("job_title")) {
            if(AppgradeDatabase.getInstance().hasLoginOptionCategories(mEventSlug)) {
                RestrictedFormInterestFragment registerFragment =
                        RestrictedFormInterestFragment.Companion
                                .newInstance(
                                        mRegisterName.getText().toString(),
                                        mRegisterEmail.getText().toString(),
                                        mRegisterPassword.getText().toString(),
                                        "", "", "", "",
                                        mRegisterLinkedInProfile);
                getBaseActivity().switchContent(registerFragment);
            } else {
                // createPerson is inherited and used when the event has no login option
                // categories.
                createPerson();
            }
        } else {
            RestrictedFormRegisterAboutFragment registerFragment =
                    RestrictedFormRegisterAboutFragment
                            .newInstance(
                                    mRegisterName.getText().toString(),
                                    mRegisterEmail.getText().toString(),
                                    mRegisterPassword.getText().toString(),
                                    mRegisterLinkedInProfile);
            getBaseActivity().switchContent(registerFragment);
        }
    }
}
