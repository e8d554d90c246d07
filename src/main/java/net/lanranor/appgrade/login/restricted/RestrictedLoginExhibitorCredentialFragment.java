/*
 * Exhibitor credential entry in the restricted login flow. The typed credential is normalised by
 * formatExhibitorCredential. If exactly six characters remain, they are passed as
 * param_credential_id to RestrictedLoginExhibitorPasswordFragment. Any other length opens a dialog
 * offering to switch to the visitor login form.
 */
package net.lanranor.appgrade.login.restricted;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.OnClick;

import net.lanranor.R;
import net.lanranor.appgrade.login.FormLoginFragment;
import net.lanranor.appgrade.login.LoginExhibitorCredentialFragment;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.ResourceManager;

public class RestrictedLoginExhibitorCredentialFragment extends LoginExhibitorCredentialFragment {

    @Bind(R.id.login_exhibitor_credential) EditText mExhibitorCredential;

    @Override
    @OnClick(R.id.login_exhibitor_continue_button)
    protected void configLoginButtonListener() {
        // The keyboard is hidden before either the next screen or the dialog appears.
        KeyboardResources.hideKeyboard(getActivity());

        String exhibitorCredential = formatExhibitorCredential(mExhibitorCredential.getText().toString());
        // Length is checked after formatting. For example, with trimming enabled, 01234567 becomes
        // 1234567 and then 123456, which is accepted. 00123456 ends as 12345, which opens the
        // dialog.
        if (exhibitorCredential.length() == 6) {
            Bundle args = new Bundle();
            args.putString("param_credential_id", exhibitorCredential);
            RestrictedLoginExhibitorPasswordFragment passwordFragment = new RestrictedLoginExhibitorPasswordFragment();
            passwordFragment.setArguments(args);
            getBaseActivity().switchContent(passwordFragment);
        } else {
            showVisitorCredentialDialog();
        }
    }

    // Strips leading zeros and the trailing check digit when trimming is enabled
    private String formatExhibitorCredential(String exhibitorCredential) {
        // Input made only of zeros, such as 000, is returned unchanged. Stripping it would leave
        // an empty string, and substring(0, -1) would throw.
        if (ResourceManager.getFlag("trim_credential_enable")
                && exhibitorCredential.startsWith("0")
                && !exhibitorCredential.replace("0", "").isEmpty()) {
            exhibitorCredential = exhibitorCredential.replaceFirst("^0*", "");
            // At least one non-zero character remains here, so the length is at least one.
            return exhibitorCredential.substring(0, exhibitorCredential.length() - 1);
        }

        return exhibitorCredential;
    }

    private void showVisitorCredentialDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(ResourceManager.getString(R.string.login_error_credential_visitor_title))
                .setMessage(ResourceManager.getString(R.string.login_error_credential_visitor_description))
                .setPositiveButton(
                        ResourceManager.getString(R.string.login_error_visitor_redirect_button),
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The top back stack entry is popped before the visitor login form opens.
                        getFragmentManager().popBackStack();
                        getBaseActivity().switchContent(new FormLoginFragment());
                    }
                }
                ).setNegativeButton(
                        ResourceManager.getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }
}
