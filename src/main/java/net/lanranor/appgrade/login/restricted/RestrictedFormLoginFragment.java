/*
 * Restricted login form that clears the action bar title and, after login, dismisses the progress
 * dialog and opens RestrictedFormRegisterFragment.
 */
package net.lanranor.appgrade.login.restricted;

import net.lanranor.appgrade.login.FormLoginFragment;

public class RestrictedFormLoginFragment extends FormLoginFragment {

    @Override
    protected void setActionBarTitle() {
        getBaseActivity().configureActionBar("");
    }

    @Override
    protected void openNextScreen() {
        getBaseActivity().dismissProgressDialog();
        getBaseActivity().switchContent(new RestrictedFormRegisterFragment());
    }
}
