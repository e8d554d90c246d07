/*
 * Shows the first step of user registration, with name, email, password, a terms checkbox and an
 * optional LinkedIn import. onCreate picks the event slug, opens that event's shared preferences
 * and notes whether LinkedIn data is already stored there. onCreateView binds the views, builds
 * the required and hidden field lists, and prefills from LinkedIn data. The register button goes
 * to connect, via save's validation unless in app-container mode. connect then either builds a
 * User and sends it through the inherited doRequest, or moves to an interest or about form
 * carrying the entered values. A successful LinkedIn auth result re-reads the stored LinkedIn
 * values into the form.
 */
package net.lanranor.appgrade.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.login.linkedin.LinkedInAuthActivity;
import net.lanranor.appgrade.webview.WebViewFragment;
import net.lanranor.contentmanager.ContentManager;
import net.lanranor.contentmanager.callback.put.jsonbody.PersonBody;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.User;
import net.lanranor.util.EmailValidator;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.BorderlessButton;
import net.lanranor.views.ColoredTextView;
import net.lanranor.views.Toast;

public class FormRegisterUserFragment extends FormCallbackFragment {

    /**
     * Passed to startActivityForResult and matched again in onActivityResult to recognise the
     * LinkedIn auth result.
     */
    private static final int LINKED_IN_REQUEST_CODE = 1968;
    protected static final String EVENT_SLUG = "event_slug";

    /**
     * setTitleText uses this list to add an asterisk and isRequiredDataFilled uses it to validate.
     * Entries are appended on every onCreateView call, but both uses only test membership, so
     * repeats do not change results.
     */
    protected List<String> mRequiredField = new ArrayList<>();

    /**
     * Set in onCreate when a stored LinkedIn name exists, or after a successful LinkedIn auth; it
     * gates configLinkedinFields.
     */
    protected boolean mRegisterWithLinkedIn = false;
    /**
     * Stays empty unless LinkedIn data was loaded; createPerson adds a LinkedIn hyperlink only
     * when it is non-empty.
     */
    protected String mRegisterLinkedInProfile = "";
    private SharedPreferences mSharedPreferences;

    @Bind(R.id.login_linkedin_layout) RelativeLayout mLinkedInLayout;
    @Bind(R.id.login_linkedin_button) TextView mLinkedInButton;

    @Bind(R.id.register_name_title) protected TextView mRegisterNameTitle;
    @Bind(R.id.register_name) protected EditText mRegisterName;

    @Bind(R.id.register_email_title) protected TextView mRegisterEmailTitle;
    @Bind(R.id.register_email) protected EditText mRegisterEmail;

    @Bind(R.id.register_password_title) protected TextView mRegisterPasswordTitle;
    @Bind(R.id.register_password) protected EditText mRegisterPassword;

    @Bind(R.id.termsOfUserCheckbox) protected CheckBox mTermsOfUseCheckbox;
    @Bind(R.id.register_button) protected BorderlessButton mRegisterButton;
    @Bind(R.id.register_login_terms_description) protected TextView mRegisterLoginTermsDescription;
    @Bind(R.id.register_login_terms_site) protected ColoredTextView mRegisterLoginTermsSite;

    /**
     * Assigned in getHiddenFields during onCreateView; isRequiredDataFilled dereferences it, so
     * validation must not run before the view exists.
     */
    private List<String> mHiddenInformation;

    /**
     * True whenever a user id is already stored for this event.
     */
    protected boolean mIsEditing;

    private String mUserId;

    @OnClick(R.id.login_linkedin_button)
    public void registerWithLinkedInOnClickListener() {
        // Without a connection the auth screen is not opened and only a short toast is shown.
        if (Reachability.isConnected()) {
            Intent intentLogin = new Intent(getActivity(), LinkedInAuthActivity.class);
            startActivityForResult(intentLogin, LINKED_IN_REQUEST_CODE);
        } else {
            Toast.makeText(getBaseActivity(), ResourceManager.getString(R.string.no_connection_alt), android.widget.Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick(R.id.register_button)
    public void registerUserOnClickListener() {
        // Hides the keyboard first so it does not cover the dialogs or next screen that follow.
        KeyboardResources.hideKeyboard(getActivity());
        // In app-container mode save's checks are skipped here, because createPerson repeats the
        // same email, required-field and terms checks.
        if(AppgradeApplication.isAppContainer()) {
            connect();
        } else {
            save();
        }
    }

    @OnClick(R.id.register_login_terms_site)
    public void openTermsOfUseSite() {
        getBaseActivity().switchContent(WebViewFragment.newInstance(ResourceManager.getString(R.string.login_terms_site, mEventSlug), ResourceManager.getString(R.string.login_terms_title, mEventSlug)));
        getBaseActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // An EVENT_SLUG argument overrides the application's current event; every string lookup
        // below depends on this slug, so it must be set first.
        if(getArguments() != null && getArguments().containsKey(EVENT_SLUG)) {
            mEventSlug = getArguments().getString(EVENT_SLUG);
        } else {
            mEventSlug = AppgradeApplication.getCurrentEventSlug();
        }
        mUserId = User.getUserId(mEventSlug);
        mIsEditing = !TextUtils.isEmpty(mUserId);
        // The preference file name is itself a string resource looked up by the slug, giving each
        // event its own preferences.
        String sharedPreferencesName = ResourceManager.getString(mEventSlug);
        mSharedPreferences = AppgradeApplication.getContext().getSharedPreferences(sharedPreferencesName ,Context.MODE_PRIVATE);
        if(!TextUtils.isEmpty(mSharedPreferences.getString("login_linkedin_name", ""))) {
            mRegisterWithLinkedIn = true;
        }

        // Refreshes the event's categories, which connect later checks through
        // hasLoginOptionCategories to decide whether to show the interest form.
        new ContentManager(mEventSlug).updateEntity("category");

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_form_register_user, container, false);
        // Must run before any @Bind field is touched below.
        ButterKnife.bind(this, view);
        setActionBarTitle();

        if(AppgradeApplication.isAppContainer()) {
            mRegisterButton.setText(ResourceManager.getString(R.string.login_form_create_button, mEventSlug));
        } else {
            mRegisterButton.setText(ResourceManager.getString(R.string.register_button_next, mEventSlug));
        }

        mRegisterLoginTermsDescription.setText(ResourceManager.getString(R.string.login_terms_description, mEventSlug));
        mRegisterLoginTermsSite.setText(ResourceManager.getString(R.string.login_terms_button, mEventSlug));
        mLinkedInButton.setText(ResourceManager.getString(R.string.login_linkedin_import_button, mEventSlug));
        // Required fields must be filled in before getHiddenFields, because setTitleText reads
        // mRequiredField to decide on the asterisk.
        getRequiredFields();
        getHiddenFields();
        mRegisterPassword.setHint(ResourceManager.getString(R.string.register_password_hint, mEventSlug));

        mRegisterPassword.setTypeface(Typeface.DEFAULT);
        // Password is in mRequiredField, so its title always ends with "*".
        setTitleText(mRegisterPasswordTitle, "password", R.string.register_password_title);

        // The LinkedIn layout is only ever made visible here; otherwise it keeps the visibility
        // set in the layout file.
        if (hasLinkedIn()) {
            mLinkedInLayout.setVisibility(View.VISIBLE);
        }

        configLinkedinFields();
        return view;
    }

    private boolean hasLinkedIn() {
        // LinkedIn is offered only when neither the API key string nor the secret key string
        // equals "0".
        return !ResourceManager.getString(R.string.linkedin_api_key).equals("0") && !ResourceManager.getString(R.string.linkedin_secret_key).equals("0");
    }

    protected void setActionBarTitle() {
        getBaseActivity().configureActionBar("");
    }

    /**
     * Only fields absent from the hidden list are made visible and labelled; hidden ones keep the
     * layout's visibility and have no hint or title set.
     */
    private void getHiddenFields(){
        mHiddenInformation = ResourceManager.getConfigList("login_register_hidden_fields");

        if (!mHiddenInformation.contains("name")) {
            mRegisterNameTitle.setVisibility(View.VISIBLE);
            mRegisterName.setVisibility(View.VISIBLE);
            mRegisterName.setHint(ResourceManager.getString(R.string.register_name_hint, mEventSlug));
            setTitleText(mRegisterNameTitle, "name", R.string.register_name_title);
        }

        if (!mHiddenInformation.contains("email")) {
            mRegisterEmailTitle.setVisibility(View.VISIBLE);
            mRegisterEmail.setVisibility(View.VISIBLE);
            mRegisterEmail.setHint(ResourceManager.getString(R.string.register_email_hint, mEventSlug));
            setTitleText(mRegisterEmailTitle, "email", R.string.register_email_title);
        }
    }

    protected void getRequiredFields() {
        mRequiredField.add("name");
        mRequiredField.add("email");
        mRequiredField.add("password");
    }

    /**
     * For example, resourceName "email" is in mRequiredField, so the title becomes the event's
     * email title text followed by "*".
     */
    protected void setTitleText(TextView textView, String resourceName, int resourceId) {
        String text = ResourceManager.getString(resourceId, mEventSlug);
        textView.setText(mRequiredField.contains(resourceName) ?  text +"*" : text);
    }

    /**
     * Defaults are empty strings, so a key missing from preferences clears the field rather than
     * leaving earlier input.
     */
    protected void configLinkedinFields() {
        if (mRegisterWithLinkedIn) {
            mRegisterName.setText(mSharedPreferences.getString("login_linkedin_name", ""));
            mRegisterEmail.setText(mSharedPreferences.getString("login_linkedin_email", ""));
            mRegisterLinkedInProfile = mSharedPreferences.getString("login_linkedin_profileurl", "");
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so an invalid email is reported
     * even when other fields are also empty.
     */
    private void save() {
        if (EmailValidator.isInvalid(mRegisterEmail.getText().toString())) {
            showIncorrectMail();
        } else if (!isRequiredDataFilled()) {
            showWarningDialog();
        } else if (!mTermsOfUseCheckbox.isChecked()) {
            showTermsOfUseAlert();
        } else {
            connect();
        }
    }

    protected void showTermsOfUseAlert() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext())
                .setTitle(ResourceManager.getString(R.string.login_terms_title, mEventSlug))
                .setMessage(ResourceManager.getString(R.string.login_terms_not_agreed, mEventSlug))
                .setNegativeButton(ResourceManager.getString(R.string.back), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        dialog.show();
    }

    /**
     * mUser is inherited; the login name is set to the email, not the entered name.
     */
    protected void createPerson() {
        mUser = new User();
        PersonBody userPersonBody = new PersonBody();

        userPersonBody.setName(mRegisterName.getText().toString());
        userPersonBody.setEmail(mRegisterEmail.getText().toString());
        // Every user registered here is marked available for meetings and typed as a participant.
        userPersonBody.setIsAvailableForMeeting(1);
        userPersonBody.setType("participant");

        if(!TextUtils.isEmpty(mRegisterLinkedInProfile)) {
            List<PersonBody.Hyperlink> hyperlinkList = userPersonBody.getHyperlink();

            PersonBody.Hyperlink personHyperlink = userPersonBody.createHyperlink();
            personHyperlink.setName(ResourceManager.getString(R.string.hyperlink_linkedin_name, mEventSlug));
            personHyperlink.setIcon(ResourceManager.getString(R.string.hyperlink_linkedin_icon, mEventSlug));
            personHyperlink.setUrl(mRegisterLinkedInProfile);

            hyperlinkList.add(personHyperlink);
        }

        mUser.setPerson(userPersonBody);
        mUser.setName(mRegisterEmail.getText().toString());
        mUser.setPassword(mRegisterPassword.getText().toString());

        // Repeats save's checks because in app-container mode connect reaches this method without
        // save having run.
        if (EmailValidator.isInvalid(userPersonBody.getEmail())) {
            showIncorrectMail();
        } else if (!isRequiredDataFilled()) {
            showWarningDialog();
        } else if (!mTermsOfUseCheckbox.isChecked()) {
            showTermsOfUseAlert();
        } else {
            // The request is sent only after all three checks pass.
            doRequest();
        }
    }

    protected void connect() {
        // Looked up with the event slug, unlike the list read in getHiddenFields.
        List<String> hiddenFields = ResourceManager.getConfigList("login_register_hidden_fields", mEventSlug);
        // Decision order: app-container mode always creates the person directly. Otherwise, when
        // phone, info, company_name and job_title are all hidden, the about form is skipped.
        if(AppgradeApplication.isAppContainer()) {
            createPerson();
        } else if(hiddenFields.contains("phone") && hiddenFields.contains("info")
                && hiddenFields.contains("company_name") && hiddenFields.contains("job_title")) {
            // With categories stored for the event, the interest form receives the entered values
            // and empty strings for the four hidden about fields; without categories the user is
            // created immediately.
            if(AppgradeDatabase.getInstance().hasLoginOptionCategories(mEventSlug)) {
                FormInterestFragment formIn = FormInterestFragment.Companion.newInstance(mRegisterName.getText().toString(), mRegisterEmail.getText().toString(), mRegisterPassword.getText().toString(),
                        "", "", "", "",mRegisterLinkedInProfile);
                getBaseActivity().switchContent(formIn);
            } else {
                createPerson();
            }
        } else {
            // If any about field is visible, the about form collects it next and gets the values
            // entered so far.
            FormRegisterAboutFragment formRegisterAboutFragment = FormRegisterAboutFragment.newInstance(mRegisterName.getText().toString(), mRegisterEmail.getText().toString(), mRegisterPassword.getText().toString(), mRegisterLinkedInProfile);
            getBaseActivity().switchContent(formRegisterAboutFragment);
        }
    }

    private boolean isRequiredDataFilled() {
        for (String requiredFieldName : mRequiredField) {
            EditText field = getEditTextFieldByName(requiredFieldName);
            // Hidden fields cannot be filled by the user, so they are skipped
            if(!mHiddenInformation.contains(requiredFieldName)) {
                // A required name with no matching EditText gives null and counts as filled; an
                // empty visible field fails at once.
                if(field != null && TextUtils.isEmpty(field.getText())) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Maps a required-field name to its input; only "name", "email" and "password" are known, and
     * anything else gives null.
     */
    private EditText getEditTextFieldByName(String fieldName) {
        EditText returnEditText;

        switch (fieldName) {
            case "name":
                returnEditText = mRegisterName;
                break;
            case "email":
                returnEditText = mRegisterEmail;
                break;
            case "password":
                returnEditText = mRegisterPassword;
                break;
            default:
                returnEditText = null;
        }

        return returnEditText;
    }

    private void showWarningDialog() {
        openDialog(null, ResourceManager.getString(R.string.login_error_form_empty, mEventSlug));
    }

    private void showIncorrectMail() {
        openDialog(null, ResourceManager.getString(R.string.login_error_incorrect_mail, mEventSlug));
    }

    /**
     * A null title shows no title; the neutral button has no listener, so pressing it only closes
     * the dialog.
     */
    private void openDialog(String title, String message) {

        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setNeutralButton(android.R.string.yes, null)
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass gets the result first, then only an OK result with the LinkedIn request
        // code is handled here.
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            if(requestCode == LINKED_IN_REQUEST_CODE) {
                mRegisterWithLinkedIn = true;
                // Prefill reads what is stored in shared preferences, so the form changes only if
                // values were saved there under the LinkedIn keys.
                configLinkedinFields();
            }
        }
    }

}
