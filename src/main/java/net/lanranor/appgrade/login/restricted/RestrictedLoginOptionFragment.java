/*
 * Restricted login choice screen: the visitor button opens RestrictedFormAuthFragment and the
 * exhibitor button opens RestrictedLoginExhibitorCredentialFragment, both through switchContent.
 */
package net.lanranor.appgrade.login.restricted;

import butterknife.OnClick;

import net.lanranor.R;
import net.lanranor.appgrade.login.LoginOptionFragment;

public class RestrictedLoginOptionFragment extends LoginOptionFragment {

    @Override
    @OnClick(R.id.login_button_visitor)
    protected void configLoginVisitorScreen() {
        getBaseActivity().switchContent(new RestrictedFormAuthFragment());
    }

    @Override
    @OnClick(R.id.login_button_exhibitor)
    protected void configLoginExpositorScreen() {
        getBaseActivity().switchContent(new RestrictedLoginExhibitorCredentialFragment());
    }

}
