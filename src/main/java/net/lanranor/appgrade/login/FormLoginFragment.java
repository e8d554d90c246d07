/*
 * Shows the login form for one event and starts the inherited request chain with the entered
 * credentials. onCreate takes the event slug from the EVENT_SLUG argument or from the current
 * event. onCreateView binds the views and fills every label and hint from resources for that slug.
 * The login button builds a fresh User from the fields and calls doRequest, whose outcome comes
 * back through the parent's broadcast receivers. A password-disable flag turns the form into
 * login-only: the password controls are not shown by this code, and the login text is also sent as
 * the password.
 */
package net.lanranor.appgrade.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.login.restricted.RestrictedFormRegisterUserFragment;
import net.lanranor.appgrade.subevent.SubeventFormRegisterUserFragment;
import net.lanranor.model.User;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.BorderlessButton;
import net.lanranor.views.ColoredTextView;
import net.lanranor.views.Toast;

public class FormLoginFragment extends FormCallbackFragment {

    public static final String SCREEN_TITLE_DENY = "screenTitle";
    public static final String DESCRIPTION_DENY = "description";
    /**
     * onActivityResult opens the register screen only for results that carry this request code.
     */
    private static final int LINKED_IN_REQUEST_CODE = 1969;

    @Bind(R.id.login_email_title)
    TextView mEmailTitle;
    @Bind(R.id.login_email_field)
    EditText mEmailField;
    @Bind(R.id.login_password_title)
    TextView mPasswordTitle;
    @Bind(R.id.login_password_field)
    EditText mPasswordField;
    @Bind(R.id.showPasswordButton)
    ImageButton showPasswordButton;
    @Bind(R.id.loginButton)
    BorderlessButton mLoginButton;
    @Bind(R.id.recoverText)
    ColoredTextView mRecoverPasswordButton;
    @Bind(R.id.loginRedirectText)
    TextView mLoginRedirectText;
    @Bind(R.id.redirect_register_site_button)
    BorderlessButton mRedirectRegisterSiteButton;

    /**
     * true means the password is hidden, so the next press reveals it. It starts true, so the
     * first press shows the text and flips this to false.
     */
    boolean isPressed = true;

    /**
     * Argument key read in onCreate; when it is absent, the current event is used.
     */
    protected static final String EVENT_SLUG = "event_slug";

    @OnClick(R.id.loginButton)
    protected void configLoginButtonListener() {
        KeyboardResources.hideKeyboard(getActivity());
        connect();
    }

    @OnClick(R.id.redirect_register_site_button)
    public void redirectRegisterSiteOnClickListener() {
        // Opens the event's registration site in a browser only when online; otherwise a toast
        // tells the user there is no connection.
        if(Reachability.isConnected()) {
            String registerSite = ResourceManager.getString(R.string.login_registration_site, mEventSlug);
            Intent registerSiteIntent = new Intent(Intent.ACTION_VIEW);
            registerSiteIntent.setData(Uri.parse(registerSite));
            startActivity(registerSiteIntent);
        } else {
            Toast.makeText(getBaseActivity(), ResourceManager.getString(R.string.no_connection_alt, mEventSlug), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        trackPage("Login", "FormLogin", "FormLogin");

        // mEventSlug picks every resource string on this screen and is the slug the parent's
        // doRequest logs into.
        if(getArguments() != null && getArguments().containsKey(EVENT_SLUG)) {
            mEventSlug = getArguments().getString(EVENT_SLUG);
        } else {
            mEventSlug = AppgradeApplication.getCurrentEventSlug();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setActionBarTitle();
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        // Must come before any use of the bound fields below.
        ButterKnife.bind(this, view);

        // The register link and its text show only when this event defines a registration site.
        if (!TextUtils.isEmpty(ResourceManager.getString(R.string.login_registration_site, mEventSlug))) {
            mLoginRedirectText.setVisibility(View.VISIBLE);
            mRedirectRegisterSiteButton.setVisibility(View.VISIBLE);
        }
        mEmailTitle.setText(ResourceManager.getString(R.string.login_email_title, mEventSlug));
        mEmailField.setHint(ResourceManager.getString(R.string.login_email_hint, mEventSlug));
        mPasswordTitle.setText(ResourceManager.getString(R.string.login_password_title, mEventSlug));
        mPasswordField.setHint(ResourceManager.getString(R.string.login_password_hint, mEventSlug));
        // Password input types switch the field to a monospace face; this puts back the default
        // face.
        mPasswordField.setTypeface(Typeface.DEFAULT);
        mLoginButton.setText(ResourceManager.getString(R.string.login_button, mEventSlug));
        mRecoverPasswordButton.setText(ResourceManager.getString(R.string.login_forgot_password, mEventSlug));
        mLoginRedirectText.setText(ResourceManager.getString(R.string.login_redirect_text, mEventSlug));
        mRedirectRegisterSiteButton.setText(ResourceManager.getString(R.string.login_register_button_text, mEventSlug));

        // Pre-fills the last username and moves focus to the password, except when exhibitor login
        // is on.
        if (!TextUtils.isEmpty(User.getLastUsername()) && !ResourceManager.getFlag("login_exhibitor_enable")) {
            mEmailField.setText(User.getLastUsername());
            mPasswordField.requestFocus();
        }

        configShowPasswordListener();

        return view;

    }

    protected void setActionBarTitle() {
        getBaseActivity().configureActionBar("");
    }

    private void configShowPasswordListener() {
        // Everything in this block runs only when password login is enabled for the event.
        if (!ResourceManager.getFlag("login_password_disable", mEventSlug)) {
            mPasswordField.setVisibility(View.VISIBLE);
            showPasswordButton.setVisibility(View.VISIBLE);

            // mutate() gives this button its own drawable state, so the tint does not spread to
            // other views that share the same background.
            showPasswordButton.getBackground().mutate().setColorFilter(
                    AppgradeApplication.disabledColor, PorterDuff.Mode.SRC_ATOP);

            showPasswordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (isPressed) {
                        v.getBackground().mutate().setColorFilter(
                                AppgradeApplication.listSectionColor, PorterDuff.Mode.SRC_ATOP);
                        // The visible-password variation shows the typed text in clear.
                        mPasswordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

                    } else {
                        v.getBackground().mutate().setColorFilter(
                                AppgradeApplication.disabledColor, PorterDuff.Mode.SRC_ATOP);
                        mPasswordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }

                    isPressed = !isPressed;
                }
            });

            mRecoverPasswordButton.setVisibility(View.VISIBLE);
            mRecoverPasswordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the event's external reset site when one is configured; otherwise it
                    // opens the in-app recovery screen for this event.
                    String resetPasswordUrl = ResourceManager.getString(R.string.login_forgot_password_site, mEventSlug);
                    if (!TextUtils.isEmpty(resetPasswordUrl)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(resetPasswordUrl));
                        startActivity(intent);
                    } else {
                        getBaseActivity().switchContent(FormRecoveryPasswordFragment.newInstance(mEventSlug));
                    }
                }
            });
        }
    }

    private void connect() {
        // A new User replaces any earlier one on each press, so the parent's request always sees
        // only the current field values.
        mUser = new User();
        mUser.setName(mEmailField.getText().toString());
        // Without a password field the login itself is sent as the password
        String password = (ResourceManager.getFlag("login_password_disable", mEventSlug)) ? mEmailField.getText().toString() : mPasswordField.getText().toString();
        mUser.setPassword(password);
        if (isDataFilled()) {
            doRequest();
        } else {
            showWarningDialog();
        }
    }

    private boolean isDataFilled() {
        // Example: with the flag on, login "a" and an empty password pass; with the flag off, the
        // same input fails and the warning dialog shows.
        if (ResourceManager.getFlag("login_password_disable", mEventSlug)) {
            return !TextUtils.isEmpty(mUser.getName());
        } else {
            return !(TextUtils.isEmpty(mUser.getName()) || TextUtils.isEmpty(mUser.getPassword()));
        }
    }

    private void showWarningDialog() {
        new AlertDialog.Builder(getActivity()).setMessage(ResourceManager.getString(R.string.login_error_form_empty, mEventSlug))
                .setNeutralButton(android.R.string.yes, null).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result with the expected request code hands a register screen to the
        // activity to show on return.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == LINKED_IN_REQUEST_CODE) {
                getBaseActivity().setReturningWithResult(true, getRegisterFragment());
            }
        }
    }

    private Fragment getRegisterFragment() {
        // A slug other than the current event gets the sub-event form. For the current event, the
        // restricted flag chooses between the restricted and the normal register form.
        if (!mEventSlug.equals(AppgradeApplication.getCurrentEventSlug())) {
            return SubeventFormRegisterUserFragment.newInstance(mEventSlug);
        } else {
            Fragment registerFragment;

            if (ResourceManager.getFlag("event_restricted", mEventSlug)) {
                registerFragment = new RestrictedFormRegisterUserFragment();
            } else {
                registerFragment = new FormRegisterUserFragment();
            }

            return registerFragment;
        }
    }
}
