/*
 * Collects optional profile details (phone, info, job title, company) during registration or
 * profile editing for one event. onCreate resolves the event slug and the stored participant and
 * user ids. A non-empty user id switches on editing mode, and a stored LinkedIn name marks a
 * LinkedIn sign-up. onCreateView loads the required-field and hidden-field config lists, shows the
 * inputs that are not hidden and prefills them from LinkedIn preferences or the stored person. On
 * tap, connect builds the User and person body from the arguments and inputs and checks the
 * required fields. It then moves to the interest screen when the event has login categories, and
 * otherwise submits directly.
 */
package net.lanranor.appgrade.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.contentmanager.ContentManager;
import net.lanranor.contentmanager.callback.put.jsonbody.PersonBody;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Person;
import net.lanranor.model.User;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.BorderlessButton;

public class FormRegisterAboutFragment extends FormCallbackFragment {

    /**
     * Argument keys. NAME, EMAIL, PASSWORD and LINKEDIN_URL are written by newInstance; EMAIL and
     * PASSWORD are also field names in the required list.
     */
    final protected static String NAME = "name";
    final protected static String EMAIL = "email";
    final protected static String EVENT_SLUG = "event_slug";
    final protected static String PASSWORD = "password";
    final protected static String LINKEDIN_URL = "linkedin_url";

    /**
     * Set in onCreate when a LinkedIn name is stored in the event's preferences. configFields then
     * prefills from LinkedIn instead of the stored person.
     */
    protected boolean mRegisterWithLinkedIn = false;

    /**
     * Field names from the "login_register_required_fields" config. When not editing, "email" and
     * "password" are added.
     */
    protected List<String> mRequiredField;
    /**
     * Field names from the "login_register_hidden_fields" config. They decide which inputs are
     * shown and which required fields are exempt from the check.
     */
    private List<String> mHiddenInformation;

    /**
     * True when a user id is already stored for the event, meaning an existing profile is being
     * edited.
     */
    protected boolean mIsEditing;
    private Long mPersonId;
    private String mUserId;
    /**
     * Preferences file whose name is the string resolved for the event slug. The LinkedIn values
     * are read from it.
     */
    private SharedPreferences mSharedPreferences;

    @Bind(R.id.register_button) protected BorderlessButton mRegisterButton;
    @Bind(R.id.aboutTitle) protected TextView mRegisterTitle;
    @Bind(R.id.aboutDescription) protected TextView mRegisterDescription;
    @Bind(R.id.register_phone_title) protected TextView mRegisterPhoneTitle;
    @Bind(R.id.register_phone) protected EditText mRegisterPhone;
    @Bind(R.id.register_info_title) protected TextView mRegisterInfoTitle;
    @Bind(R.id.register_info) protected EditText mRegisterInfo;
    @Bind(R.id.register_job_title_title) protected TextView mRegisterJobTitleTitle;
    @Bind(R.id.register_job_title) protected EditText mRegisterJobTitle;
    @Bind(R.id.register_company_title) protected TextView mRegisterCompanyTitle;
    @Bind(R.id.register_company) protected EditText mRegisterCompany;

    @OnClick(R.id.register_button)
    public void registerUserOnClickListener() {
        KeyboardResources.hideKeyboard(getActivity());
        connect();
    }

    /**
     * Does not store EVENT_SLUG, so a fragment made here always takes the application's current
     * event slug in onCreate.
     */
    public static FormRegisterAboutFragment newInstance(String name, String email, String password, String linkedInUrl) {
        FormRegisterAboutFragment fragment = new FormRegisterAboutFragment();

        Bundle args = new Bundle();

        args.putString(NAME, name);
        args.putString(EMAIL, email);
        args.putString(PASSWORD, password);
        args.putString(LINKEDIN_URL, linkedInUrl);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getArguments() != null && getArguments().containsKey(EVENT_SLUG)) {
            mEventSlug = getArguments().getString(EVENT_SLUG);
        } else {
            mEventSlug = AppgradeApplication.getCurrentEventSlug();
        }

        // These ids are read from the stored user state. Editing mode depends only on whether the
        // user id is empty.
        mPersonId = User.getParticipantId(mEventSlug);
        mUserId = User.getUserId(mEventSlug);

        mIsEditing = !TextUtils.isEmpty(mUserId);

        String preferenceName = ResourceManager.getString(mEventSlug);
        mSharedPreferences = AppgradeApplication.getContext().getSharedPreferences(preferenceName, Context.MODE_PRIVATE);

        // An empty or missing LinkedIn name counts as no LinkedIn sign-up.
        if (!TextUtils.isEmpty(mSharedPreferences.getString("login_linkedin_name", ""))) {
            mRegisterWithLinkedIn = true;
        }

        // Refresh the categories
        ContentManager contentManager = new ContentManager(mEventSlug);
        // Starts a category refresh for the event before the view is built.
        contentManager.updateEntity("category");

        // The slug, ids and preferences are all set before the superclass onCreate runs.
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getBaseActivity().configureActionBar("");
        View view = inflater.inflate(R.layout.fragment_form_register_about, container, false);
        ButterKnife.bind(this, view);

        setActionBarTitle();

        boolean showCategoriesAfterLoginScreen = AppgradeDatabase.getInstance().hasLoginOptionCategories(mEventSlug);
        String buttonText;
        // The button reads "next" only inside the container app when the event has login
        // categories; otherwise it shows the create-account text.
        if (AppgradeApplication.isAppContainer() && showCategoriesAfterLoginScreen) {
            buttonText = ResourceManager.getString(R.string.register_button_next);
        } else {
            buttonText = ResourceManager.getString(R.string.login_form_create_button, mEventSlug);
        }
        mRegisterButton.setText(buttonText);
        mRegisterTitle.setText(ResourceManager.getString(R.string.form_register_title));
        mRegisterDescription.setText(ResourceManager.getString(R.string.form_register_description));

        // Order matters. getHiddenFields calls setTitleText, which reads mRequiredField, so the
        // required list must be loaded first.
        getRequiredFields();
        getHiddenFields();
        configFields();


        return view;
    }

    /**
     * Subclasses can override this to set a different action bar title.
     */
    protected void setActionBarTitle() {
        getBaseActivity().configureActionBar("");
    }

    private void getHiddenFields() {
        mHiddenInformation = ResourceManager.getConfigList("login_register_hidden_fields", mEventSlug);

        // An input not listed as hidden is made visible along with its title. A listed one keeps
        // the visibility the layout gives it and gets no hint or title text.
        if (!mHiddenInformation.contains("phone")) {
            mRegisterPhoneTitle.setVisibility(View.VISIBLE);
            mRegisterPhone.setVisibility(View.VISIBLE);
            mRegisterPhone.setHint(ResourceManager.getString(R.string.register_phone_hint, mEventSlug));
            setTitleText(mRegisterPhoneTitle, "phone", R.string.register_phone_title);
        }
        if (!mHiddenInformation.contains("info")) {
            mRegisterInfoTitle.setVisibility(View.VISIBLE);
            mRegisterInfo.setVisibility(View.VISIBLE);
            mRegisterInfo.setHint(ResourceManager.getString(R.string.register_info_hint, mEventSlug));
            setTitleText(mRegisterInfoTitle, "info", R.string.register_info_title);
        }
        if (!mHiddenInformation.contains("job_title")) {
            mRegisterJobTitleTitle.setVisibility(View.VISIBLE);
            mRegisterJobTitle.setVisibility(View.VISIBLE);
            mRegisterJobTitle.setHint(ResourceManager.getString(R.string.register_job_hint, mEventSlug));
            setTitleText(mRegisterJobTitleTitle, "job_title", R.string.register_job_title);
        }
        if (!mHiddenInformation.contains("company_name")) {
            mRegisterCompanyTitle.setVisibility(View.VISIBLE);
            mRegisterCompany.setVisibility(View.VISIBLE);
            mRegisterCompany.setHint(ResourceManager.getString(R.string.register_company_hint, mEventSlug));
            setTitleText(mRegisterCompanyTitle, "company_name", R.string.register_company_title);
        }
    }

    protected void getRequiredFields() {
        mRequiredField = ResourceManager.getConfigList("login_register_required_fields", mEventSlug);
        // Email and password are only required for a new registration. Neither has an input on
        // this screen, so isRequiredDataFilled skips them.
        if (!mIsEditing) {
            if(!mRequiredField.contains(EMAIL)) {
                mRequiredField.add(EMAIL);
            }
            if(!mRequiredField.contains(PASSWORD)) {
                mRequiredField.add(PASSWORD);
            }
        }
    }

    /**
     * Appends "*" when the field is required. For example, a required "phone" with title "Phone"
     * becomes "Phone*", and an optional one stays "Phone".
     */
    protected void setTitleText(TextView textView, String field, int resource) {
        String fieldTitle = ResourceManager.getString(resource, mEventSlug);
        String fieldTitleText;
        if(mRequiredField.contains(field)) {
            fieldTitleText = fieldTitle + "*";
        }  else {
            fieldTitleText = fieldTitle;
        }
        textView.setText(fieldTitleText);
    }


    protected void configFields() {
        // LinkedIn data takes priority over the stored person. LinkedIn fills info, company and
        // job title but never the phone.
        if (mRegisterWithLinkedIn) {
            mRegisterInfo.setText(mSharedPreferences.getString("login_linkedin_info", ""));
            mRegisterCompany.setText(mSharedPreferences.getString("login_linkedin_company", ""));
            mRegisterJobTitle.setText(mSharedPreferences.getString("login_linkedin_job_title", ""));
        } else if (mIsEditing) {
            Person me = Person.retrieveMyData(mPersonId, mEventSlug);
            mRegisterPhone.setText(me.getPhone());
            mRegisterInfo.setText(me.getInfo());
            mRegisterCompany.setText(me.getCompanyName());
            mRegisterJobTitle.setText(me.getJobTitle());
        }
    }

    protected void connect() {
        // Create the mUser and set the person details
        mUser = new User();

        PersonBody person = new PersonBody();
        person.setName(getArguments().getString(NAME));
        person.setEmail(getArguments().getString(EMAIL));
        person.setInfo(mRegisterInfo.getText().toString());
        person.setJobTitle(mRegisterJobTitle.getText().toString());
        person.setPhone(mRegisterPhone.getText().toString());
        // Availability for meetings and the participant type are always set to these fixed values.
        person.setIsAvailableForMeeting(1);
        person.setType("participant");

        PersonBody.Meta meta = person.getMeta();
        meta.setCompanyName(mRegisterCompany.getText().toString());
        person.setMeta(meta);

        // In the container app, the stored participant and user ids are reused, so the request
        // refers to existing records.
        if(AppgradeApplication.isAppContainer()) {
            person.setId(User.getParticipantId(mEventSlug));
            mUser.setId(User.getUserId(mEventSlug));
        }

        mUser.setPerson(person);
        // The account's user name is the email address.
        mUser.setName(getArguments().getString(EMAIL));
        mUser.setPassword(getArguments().getString(PASSWORD));

        String linkedInUrl = getArguments().getString(LINKEDIN_URL);

        // A LinkedIn URL adds one hyperlink, with per-event name and icon strings, to the list
        // returned by getHyperlink.
        if (!TextUtils.isEmpty(linkedInUrl)) {
            List<PersonBody.Hyperlink> hyperlinks = person.getHyperlink();
            PersonBody.Hyperlink hyperlink = person.createHyperlink();
            hyperlink.setName(ResourceManager.getString(R.string.hyperlink_linkedin_name, mEventSlug));
            hyperlink.setIcon(ResourceManager.getString(R.string.hyperlink_linkedin_icon, mEventSlug));
            hyperlink.setUrl(getArguments().getString(LINKEDIN_URL));
            hyperlinks.add(hyperlink);
        }

        if (isRequiredDataFilled()) {
            // Check if there are categories to choose from
            if (AppgradeDatabase.getInstance().hasLoginOptionCategories(mEventSlug)) {
                // The interest screen receives the raw argument and input values rather than the
                // User built above.
                FormInterestFragment formInterest = FormInterestFragment.Companion.newInstance(
                        getArguments().getString(NAME),
                        getArguments().getString(EMAIL),
                        getArguments().getString(PASSWORD),
                        mRegisterPhone.getText().toString(),
                        mRegisterInfo.getText().toString(),
                        mRegisterJobTitle.getText().toString(),
                        mRegisterCompany.getText().toString(),
                        getArguments().getString(LINKEDIN_URL));

                getBaseActivity().switchContent(formInterest);
            } else {
                // With no login categories, the request is submitted from this screen.
                doRequest();
            }
        } else {
            showWarningDialog();
        }

    }

    /**
     * Returns false at the first required field whose input is visible and empty. For example,
     * with required ["phone", "email", "password"], "phone" not hidden and an empty phone input,
     * it returns false. "email" and "password" are skipped because they have no input.
     */
    protected boolean isRequiredDataFilled() {
        for (String requiredField : mRequiredField) {
            EditText editText = getEditTextFieldByName(requiredField);
            // A required field that is hidden is skipped, as are fields without an input
            if (!mHiddenInformation.contains(requiredField)
                    && editText != null && TextUtils.isEmpty(editText.getText())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Maps a field name to its input. Names without an input here, such as "email" or "password",
     * give null.
     */
    private EditText getEditTextFieldByName(String field) {
        switch (field) {
            case "phone":
                return mRegisterPhone;
            case "info":
                return mRegisterInfo;
            case "job_title":
                return mRegisterJobTitle;
            case "company_name":
                return mRegisterCompany;
        }
        return null;
    }

    /**
     * Shows one generic "form empty" message without naming the missing field.
     */
    protected void showWarningDialog() {
        openDialog(null, ResourceManager.getString(R.string.login_error_form_empty, mEventSlug));
    }

    private void openDialog(String title, String message) {

        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setNeutralButton(android.R.string.yes, null)
                .show();

    }


}
