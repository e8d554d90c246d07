/*
 * Second exhibitor login step. It takes the credential id passed in by
 * `LoginExhibitorCredentialFragment`, asks for a password, and enables the login button once the
 * field is non-empty. On click it builds a `User` from the id and password and calls the
 * superclass's `doRequest`, or shows a warning when either value is empty. `mUser` and
 * `mEventSlug` are not declared in this class and come from `FormCallbackFragment`.
 */
package net.lanranor.appgrade.login;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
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
import net.lanranor.model.User;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.BorderlessButton;

public class LoginExhibitorPasswordFragment extends FormCallbackFragment {
    @Bind(net.lanranor.condenast.R.id.overlaid)
    LinearLayout mOverlaid;
    @Bind(R.id.login_exhibitor_button)
    BorderlessButton mLoginButton;
    @Bind(R.id.login_message_title)
    TextView mLoginTitle;
    @Bind(R.id.login_exhibitor_password_hint)
    TextView mPasswordHint;
    @Bind(R.id.login_message_description)
    TextView mLoginDescription;
    @Bind(R.id.login_exhibitor_password)
    EditText mPassword;

    private String mCredentialId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the action bar title while this screen is shown.
        getBaseActivity().configureActionBar("");
        // The fragment must be created with arguments, as `LoginExhibitorCredentialFragment` does;
        // with no arguments, `getArguments()` returns null and this line throws.
        mCredentialId = getArguments().getString(LoginExhibitorCredentialFragment.PARAM_CREDENTIAL_ID);
        mEventSlug = AppgradeApplication.getCurrentEventSlug();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        KeyboardResources.showKeyboard(getActivity());
        View rootView = inflater.inflate(R.layout.fragment_login_exhibitor_password, container, false);
        ButterKnife.bind(this, rootView);
        mOverlaid.setBackgroundColor(AppgradeApplication.mainColor);

        mLoginTitle.setText(ResourceManager.getString(R.string.login_exhibitor_password_title));
        mLoginDescription.setText(ResourceManager.getString(R.string.login_exhibitor_password_description));
        mLoginButton.setText(ResourceManager.getString(R.string.login_form_continue_button));
        // The button starts disabled and is only enabled by the text watcher once at least one
        // character is typed.
        mLoginButton.setEnabled(false);
        mPasswordHint.setText(ResourceManager.getString(R.string.login_exhibitor_password));
        mPassword.setHint(ResourceManager.getString(R.string.login_exhibitor_password_hint));
        // gives to the password input focus on the load of the screen
        mPassword.requestFocus();

        onPasswordInputChange();

        return rootView;
    }

    @OnClick(R.id.login_exhibitor_button)
    protected void configLoginButtonListener(){
        KeyboardResources.hideKeyboard(getActivity());
        connect();
    }

    private void connect() {
        // A fresh `User` is built on every click, replacing the one from any earlier attempt.
        mUser = new User();
        mUser.setName(mCredentialId);
        mUser.setPassword(mPassword.getText().toString());

        // The button is already disabled for an empty password, so this check mostly catches a
        // missing credential id. `TextUtils.isEmpty` treats a null name the same as "".
        if(isDataFilled())
            doRequest();
        else
            showWarningDialog();
    }

    private boolean isDataFilled() {
        return !TextUtils.isEmpty(mUser.getName()) && !TextUtils.isEmpty(mUser.getPassword());
    }

    private void showWarningDialog() {
        // The neutral button has no listener, so pressing it just closes the dialog, using the
        // framework's default dismissal.
        new AlertDialog.Builder(getActivity())
                .setMessage(ResourceManager.getString(R.string.login_error_form_empty))
                .setNeutralButton(android.R.string.yes, null).show();
    }

    private void onPasswordInputChange(){
        mPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                enableContinueButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * A single character is enough. Example: typing "a" enables the button, and deleting it
     * disables it again.
     */
    private void enableContinueButton() {
        boolean hasBeenFilled = mPassword.getText().toString().length() >= 1;
        mLoginButton.setEnabled(hasBeenFilled);
    }
}
