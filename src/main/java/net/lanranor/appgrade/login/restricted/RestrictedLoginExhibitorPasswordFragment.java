/*
 * After a successful exhibitor password login, dismisses the progress dialog and replaces the
 * current activity with MainActivity.
 */
package net.lanranor.appgrade.login.restricted;

import android.content.Intent;

import net.lanranor.appgrade.login.LoginExhibitorPasswordFragment;
import net.lanranor.appgrade.main.MainActivity;

public class RestrictedLoginExhibitorPasswordFragment extends LoginExhibitorPasswordFragment {

    @Override
    protected void openNextScreen() {
        getBaseActivity().dismissProgressDialog();
        getActivity().finish();
        startActivity(new Intent().setClass(getActivity(), MainActivity.class));
    }
}
