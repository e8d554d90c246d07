/*
 * First step of exhibitor login: it asks for a credential id and keeps the continue button in step
 * with the typed length. On click it normalises the id and checks its length. An id of exactly 6
 * characters opens `LoginExhibitorPasswordFragment` with that id in its arguments, while any other
 * length shows a dialog offering the visitor form instead. All views are bound in `onCreateView`,
 * and the text watcher is attached only after binding, because it reads the bound fields.
 */
package net.lanranor.appgrade.login;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.BorderlessButton;

public class LoginExhibitorCredentialFragment extends FormCallbackFragment {

    @Bind(net.lanranor.condenast.R.id.overlaid)
    LinearLayout mOverlaid;
    @Bind(R.id.login_exhibitor_continue_button)
    BorderlessButton mLoginExhibitorContinueButton;
    @Bind(R.id.login_exhibitor_message_title)
    TextView mLoginExhibitorTitle;
    @Bind(R.id.login_exhibitor_message_description)
    TextView mLoginExhibitorDescription;
    @Bind(R.id.login_exhibitor_credential_hint)
    TextView mLoginExhibitorCredentialHint;
    @Bind(R.id.login_exhibitor_credential_tip)
    TextView mLoginExhibitorCredentialTip;
    @Bind(R.id.login_exhibitor_credential)
    EditText mExhibitorCredential;

    protected static final String EVENT_SLUG = "event_slug";
    /**
     * The key under which the credential id travels to `LoginExhibitorPasswordFragment`, which
     * reads it back in its own `onCreate`.
     */
    protected static final String PARAM_CREDENTIAL_ID = "param_credential_id";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This only touches the host activity, not the layout, so it can run before inflation.
        setActionBarTitle();
        KeyboardResources.showKeyboard(getActivity());
        View rootView = inflater.inflate(R.layout.fragment_login_exhibitor_credential, container, false);
        // Every `@Bind` field is null until this call, so each view access below must come after
        // it.
        ButterKnife.bind(this, rootView);
        mOverlaid.setBackgroundColor(AppgradeApplication.mainColor);

        mLoginExhibitorTitle.setText(ResourceManager.getString(R.string.login_exhibitor_credential_title));
        mLoginExhibitorDescription.setText(ResourceManager.getString(R.string.login_exhibitor_credential_description));
        mLoginExhibitorCredentialHint.setText(ResourceManager.getString(R.string.login_form_credential_id));
        mLoginExhibitorContinueButton.setText(ResourceManager.getString(R.string.login_form_continue_button));
        mLoginExhibitorCredentialTip.setText(ResourceManager.getString(R.string.login_exhibitor_credential_tip));
        // gives to the input focus on the load of the screen
        mExhibitorCredential.requestFocus();

        // The button's enabled state is not set here, so until the first edit it keeps whatever
        // the layout gives it.
        onCredentialInputChange();

        return rootView;
    }

    /**
     * Returns the text unchanged unless the `trim_credential_enable` flag is on, the text starts
     * with "0" and it holds at least one non-zero character. In that case it strips all leading
     * zeros and drops the last character. Example: "0001234567" becomes "1234567", then "123456",
     * which is 6 characters and is accepted. "000" and "" are returned as they are.
     */
    private String formatExhibitorCredential(String exhibitorCredentialText) {
        String treatedCredential = exhibitorCredentialText;
        if (ResourceManager.getFlag("trim_credential_enable")) {
            if (treatedCredential.startsWith("0") && !treatedCredential.replace("0", "").isEmpty()) {
                treatedCredential = treatedCredential.replaceFirst("^0*", "");
                // The check above guarantees a non-zero character survives the zero stripping, so
                // the string is at least 1 long and this substring cannot go out of range.
                treatedCredential = treatedCredential.substring(0, treatedCredential.length() - 1);
            }
        }
        return treatedCredential;
    }

    @OnClick(R.id.login_exhibitor_continue_button)
    protected void configLoginButtonListener(){
        KeyboardResources.hideKeyboard(getActivity());
        String credentialId = mExhibitorCredential.getText().toString();
        credentialId = formatExhibitorCredential(credentialId);
        // Only exactly 6 characters after formatting pass. Example: with the flag off, a raw
        // "1234567" stays 7 characters and leads to the visitor dialog.
        if (credentialId.length() == 6) {
            Bundle param = new Bundle();
            param.putString(PARAM_CREDENTIAL_ID, credentialId);
            LoginExhibitorPasswordFragment loginExhibitorPasswordFragment = new LoginExhibitorPasswordFragment();
            loginExhibitorPasswordFragment.setArguments(param);
            // The password fragment needs these arguments; its `onCreate` reads them without a
            // null check.
            getBaseActivity().switchContent(loginExhibitorPasswordFragment);
        }
        else {
            showVisitorCredentialDialog();
        }
    }

    private void onCredentialInputChange(){
        mExhibitorCredential.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button state is recomputed on every edit, including deletions, so it
                // re-disables when the text drops below 6 characters.
                enableContinueButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Measures the raw text rather than the formatted id. A 7-character entry enables the button
     * even if formatting later shortens or keeps it.
     */
    private void enableContinueButton(){
        boolean hasMinimalCharacterLength = mExhibitorCredential.getText().toString().length() >= 6;
        mLoginExhibitorContinueButton.setEnabled(hasMinimalCharacterLength);
    }

    protected void setActionBarTitle(){
        getBaseActivity().configureActionBar(ResourceManager.getString(R.string.login_title));
    }

    /**
     * Show an alert if credential id if visitor and propose to login as a visitor
     */
    private void showVisitorCredentialDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(ResourceManager.getString(R.string.login_error_credential_visitor_title))
                .setMessage(ResourceManager.getString(R.string.login_error_credential_visitor_description))
                .setPositiveButton(ResourceManager.getString(R.string.login_error_visitor_redirect_button), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // Pops the top entry of the fragment back stack, then shows
                        // `FormLoginFragment` through the host activity.
                        getFragmentManager().popBackStack();
                        getBaseActivity().switchContent(new FormLoginFragment());
                    }
                })
                .setNegativeButton(ResourceManager.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only closes the dialog, leaving the typed credential in place so
                        // it can be edited.
                        dialog.dismiss();
                    }
                });
        builder.show();
    }
}
