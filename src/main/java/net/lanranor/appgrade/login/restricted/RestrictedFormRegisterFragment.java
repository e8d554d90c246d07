/*
 * Restricted registration form that, after dismissing the progress dialog, opens
 * RestrictedFormEditInterestFragment when the event has login option categories. Otherwise it
 * replaces the current activity with MainActivity.
 */
package net.lanranor.appgrade.login.restricted;

import android.content.Intent;

import net.lanranor.appgrade.login.FormRegisterFragment;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.database.AppgradeDatabase;

public class RestrictedFormRegisterFragment extends FormRegisterFragment {

    @Override
    protected void setActionBarTitle() {
        getBaseActivity().configureActionBar("");
    }

    @Override
    protected void openNextScreen() {
        getBaseActivity().dismissProgressDialog();

        if(AppgradeDatabase.getInstance().hasLoginOptionCategories(mEventSlug)) {
            getBaseActivity().switchContent(new RestrictedFormEditInterestFragment());
        } else {
            getActivity().finish();
            startActivity(new Intent().setClass(getActivity(), MainActivity.class));
        }
    }

}
