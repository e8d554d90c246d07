/*
 * Shows a registration form for one event, or an edit form when a user is already registered for
 * it, and submits it. onCreate picks the event slug and decides the mode from the stored user id.
 * onCreateView binds the views, reads the required and hidden field lists from event config,
 * labels and shows the fields, then fills them from LinkedIn data kept in shared preferences or
 * from the stored person. A register click builds a User and PersonBody from the fields, validates
 * them in a fixed order, and either shows an error dialog or calls doRequest.
 */
package net.lanranor.appgrade.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.login.linkedin.LinkedInAuthActivity;
import net.lanranor.contentmanager.ContentManager;
import net.lanranor.contentmanager.callback.put.jsonbody.PersonBody;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Hyperlink;
import net.lanranor.model.Person;
import net.lanranor.model.User;
import net.lanranor.util.EmailValidator;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.BorderlessButton;
import net.lanranor.views.Toast;

public class FormRegisterFragment extends FormCallbackFragment
{
	/**
	 * Request code for the LinkedIn sign-in activity; onActivityResult only reacts to results that
	 * carry it.
	 */
	private static final int LINKED_IN_REQUEST_CODE = 1968;
	protected static final String EVENT_SLUG = "event_slug";

	@Bind(R.id.login_linkedin_layout) RelativeLayout mLinkedInLayout;
	@Bind(R.id.login_linkedin_button) TextView mLinkedInButton;

	@Bind(R.id.register_name_title) protected TextView mNameTitle;
	@Bind(R.id.register_name_field) protected EditText mNameField;

	@Bind(R.id.register_info_title) protected TextView mInfoTitle;
	@Bind(R.id.register_info_field) protected EditText mInfoField;

	@Bind(R.id.register_company_title) protected TextView mCompanyTitle;
	@Bind(R.id.register_company_field) protected EditText mCompanyField;

	@Bind(R.id.register_job_title) protected TextView mJobTitle;
	@Bind(R.id.register_job_field) protected EditText mJobField;

	@Bind(R.id.register_phone_title) protected TextView mPhoneTitle;
	@Bind(R.id.register_phone_field) protected EditText mPhoneField;

	@Bind(R.id.register_email_title) protected TextView mEmailTitle;
	@Bind(R.id.register_email_field) protected EditText mEmailField;

	@Bind(R.id.card_view) protected CardView mCardViewPassword;
	@Bind(R.id.register_password_title) protected TextView mPasswordTitle;
	@Bind(R.id.register_password_field) protected EditText mPasswordField;
	@Bind(R.id.register_password2_title) protected TextView mPassword2Title;
	@Bind(R.id.register_password2_field) protected EditText mPassword2Field;

	@Bind(R.id.register_button) protected BorderlessButton mRegisterButton;

	/**
	 * Set when LinkedIn data is waiting in shared preferences; configFields then fills the form
	 * from it instead of from the stored person.
	 */
	protected boolean mRegisterWithLinkedIn = false;
	/**
	 * Config keys of fields that must be non-empty; they also decide which titles get an asterisk.
	 * getRequiredFields must fill this before any setTitleText call.
	 */
	protected List<String> mRequiredField;
	/**
	 * Profile URL sent as a hyperlink on submit; it comes from LinkedIn data or the first stored
	 * hyperlink, and stays null when neither exists.
	 */
	private String mRegisterLinkedInProfile;

	/**
	 * Config keys of fields not shown; the required check skips them, and in edit mode so does the
	 * email check.
	 */
	private List<String> mHiddenInformation;
	private SharedPreferences mSharedPreferences;

	private Long mPersonId;
	private String mUserId;
	/**
	 * True when a user id is stored for the event; edit mode hides the password card and skips the
	 * password checks.
	 */
	protected boolean mIsEditing;

	@OnClick(R.id.login_linkedin_button) public void registerWithLinkedInOnClickListener()
	{
		// Without a connection only a short toast is shown and no sign-in activity starts.
		if (Reachability.isConnected())
		{
			Intent intent = new Intent(getActivity(), LinkedInAuthActivity.class);
			startActivityForResult(intent, LINKED_IN_REQUEST_CODE);
		}
		else
		{
			Toast.makeText(getBaseActivity(), ResourceManager.getString(R.string.no_connection_alt), Toast.LENGTH_SHORT).show();
		}
	}

	@OnClick(R.id.register_button) public void registerUserOnClickListener()
	{
		KeyboardResources.hideKeyboard(getActivity());
		connect();
	}

	/**
	 * A slug placed in the arguments here takes precedence over the application's current slug in
	 * onCreate.
	 */
	public static FormRegisterFragment newInstance(String eventSlug)
	{
		FormRegisterFragment fragment = new FormRegisterFragment();
		Bundle args = new Bundle();
		args.putString(EVENT_SLUG, eventSlug);
		fragment.setArguments(args);
		return fragment;
	}

	@Override public void onCreate(Bundle savedInstanceState)
	{
		// Without the argument the application's current event slug is used.
		if (getArguments() != null && getArguments().containsKey(EVENT_SLUG))
		{
			mEventSlug = getArguments().getString(EVENT_SLUG);
		}
		else
		{
			mEventSlug = AppgradeApplication.getCurrentEventSlug();
		}

		mPersonId = User.getParticipantId(mEventSlug);
		mUserId = User.getUserId(mEventSlug);
		// An empty or null user id means nobody is registered for this event yet, so the form
		// registers rather than edits.
		mIsEditing = !TextUtils.isEmpty(mUserId);

		String eventSlug = ResourceManager.getString(mEventSlug);

		// The preferences file is named by the string ResourceManager returns for the slug;
		// LinkedIn values are read from and cleared in this file.
		mSharedPreferences = AppgradeApplication.getContext().getSharedPreferences(eventSlug, Context.MODE_PRIVATE);
		// A non-empty stored LinkedIn name means there is data to import; configFields clears it
		// after use, so the next create does not import it again.
		if (!TextUtils.isEmpty(mSharedPreferences.getString("login_linkedin_name", "")))
		{
			mRegisterWithLinkedIn = true;
		}

		new ContentManager(mEventSlug).updateEntity("category");

		super.onCreate(savedInstanceState);
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		getBaseActivity().configureActionBar(ResourceManager.getString(R.string.login_form_title, mEventSlug));

		View v = inflater.inflate(R.layout.fragment_form_register, container, false);
		// Views must be bound before any field below is touched.
		ButterKnife.bind(this, v);

		setActionBarTitle();
		mRegisterButton.setText(ResourceManager.getString(R.string.login_form_create_button, mEventSlug));
		mLinkedInButton.setText(ResourceManager.getString(R.string.login_linkedin_import_button, mEventSlug));

		// Required fields must load before getHiddenFields and the password titles, because
		// setTitleText reads mRequiredField to add the asterisk.
		getRequiredFields();
		getHiddenFields();

		mPasswordField.setHint(ResourceManager.getString(R.string.register_password_hint, mEventSlug));
		mPassword2Field.setHint(ResourceManager.getString(R.string.register_password2_hint, mEventSlug));
		setTitleText(mPasswordTitle, "password", R.string.register_password_title);
		setTitleText(mPassword2Title, "password",R.string.register_password2_title);

		// The LinkedIn block is only ever made visible here; otherwise it keeps the visibility the
		// layout gives it.
		if (hasLinkedIn())
		{
			mLinkedInLayout.setVisibility(View.VISIBLE);
		}

		// Prefill comes after labels and visibility are set, and it writes text into hidden fields
		// as well as shown ones.
		configFields();

		return v;
	}

	protected void setActionBarTitle()
	{
		getBaseActivity().configureActionBar("");
	}

	private boolean hasLinkedIn()
	{
		// Both the API key and the secret string resources must differ from "0" for LinkedIn
		// import to be offered.
		return !ResourceManager.getString(R.string.linkedin_api_key).equals("0") && !ResourceManager.getString(R.string.linkedin_secret_key).equals("0");
	}

	private void getHiddenFields()
	{
		// Each field pair not listed is made visible, given a hint and titled; a listed pair keeps
		// the layout's visibility and gets no title.
		mHiddenInformation = ResourceManager.getConfigList("login_register_hidden_fields", mEventSlug);

		if (!mHiddenInformation.contains("name"))
		{
			mNameTitle.setVisibility(View.VISIBLE);
			mNameField.setVisibility(View.VISIBLE);
			mNameField.setHint(ResourceManager.getString(R.string.register_name_hint, mEventSlug));
			setTitleText(mNameTitle, "name", R.string.register_name_title);
		}

		if (!mHiddenInformation.contains("info"))
		{
			mInfoTitle.setVisibility(View.VISIBLE);
			mInfoField.setVisibility(View.VISIBLE);
			mInfoField.setHint(ResourceManager.getString(R.string.register_info_hint, mEventSlug));
			setTitleText(mInfoTitle, "info", R.string.register_info_title);
		}

		if (!mHiddenInformation.contains("company_name"))
		{
			mCompanyTitle.setVisibility(View.VISIBLE);
			mCompanyField.setVisibility(View.VISIBLE);
			mCompanyField.setHint(ResourceManager.getString(R.string.register_company_hint, mEventSlug));
			setTitleText(mCompanyTitle, "company_name", R.string.register_company_title);
		}

		if (!mHiddenInformation.contains("job_title"))
		{
			mJobTitle.setVisibility(View.VISIBLE);
			mJobField.setVisibility(View.VISIBLE);
			mJobField.setHint(ResourceManager.getString(R.string.register_job_hint, mEventSlug));
			setTitleText(mJobTitle, "job_title", R.string.register_job_title);
		}

		if (!mHiddenInformation.contains("phone"))
		{
			mPhoneTitle.setVisibility(View.VISIBLE);
			mPhoneField.setVisibility(View.VISIBLE);
			mPhoneField.setHint(ResourceManager.getString(R.string.register_phone_hint, mEventSlug));
			setTitleText(mPhoneTitle, "phone", R.string.register_phone_title);
		}

		if (!mHiddenInformation.contains("email"))
		{
			mEmailTitle.setVisibility(View.VISIBLE);
			mEmailField.setVisibility(View.VISIBLE);
			mEmailField.setHint(ResourceManager.getString(R.string.register_email_hint, mEventSlug));
			setTitleText(mEmailTitle, "email", R.string.register_email_title);
		}
	}

	protected void getRequiredFields()
	{
		mRequiredField = ResourceManager.getConfigList("login_register_required_fields", mEventSlug);

		// A new registration always requires email and password even when config omits them, and
		// the contains checks stop a key being added twice. E.g. config [name] becomes [name,
		// email, password]; in edit mode the config list is used as is.
		if (!mIsEditing)
		{
			if (!mRequiredField.contains("email"))
			{
				mRequiredField.add("email");
			}

			if (!mRequiredField.contains("password"))
			{
				mRequiredField.add("password");
			}
		}
	}

	/**
	 * With "phone" in mRequiredField, the phone title becomes the resource text followed by "*".
	 */
	protected void setTitleText(TextView titleTextView, String field, int stringId)
	{
		String text = ResourceManager.getString(stringId, mEventSlug);
		if (mRequiredField.contains(field))
		{
			text += "*";
		}
		titleTextView.setText(text);
	}

	protected void configFields()
	{
		// LinkedIn data takes precedence over the stored person, even in edit mode.
		if (mRegisterWithLinkedIn)
		{
			// If the user is registering with LinkedIn, set the credentials to what
			// was received from the LinkedIn callback

			mNameField.setText(mSharedPreferences.getString("login_linkedin_name", ""));
			// No phone value is stored for LinkedIn, so the phone field keeps whatever it holds.
			mInfoField.setText(mSharedPreferences.getString("login_linkedin_info", ""));
			mCompanyField.setText(mSharedPreferences.getString("login_linkedin_company", ""));
			mJobField.setText(mSharedPreferences.getString("login_linkedin_job_title", ""));
			mEmailField.setText(mSharedPreferences.getString("login_linkedin_email", ""));
			mRegisterLinkedInProfile = mSharedPreferences.getString("login_linkedin_profileurl", "");

			// Clear shared preferences once the data has been read
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putString("login_linkedin_name", "");
			editor.putString("login_linkedin_info", "");
			editor.putString("login_linkedin_company", "");
			editor.putString("login_linkedin_job_title", "");
			editor.putString("login_linkedin_email", "");
			editor.putString("login_linkedin_profileurl", "");

			// Commit these updates
			editor.apply();

			// Edit mode still hides the password card and relabels the button, but the fields keep
			// the LinkedIn values.
			if (mIsEditing)
			{
				mCardViewPassword.setVisibility(View.GONE);

				mRegisterButton.setText(ResourceManager.getString(R.string.login_form_edit_button, mEventSlug));
			}
		}
		else if (mIsEditing)
		{
			// If user is already registered fill out the fields
			mCardViewPassword.setVisibility(View.GONE);

			mRegisterButton.setText(ResourceManager.getString(R.string.login_form_edit_button, mEventSlug));

			Person person = Person.retrieveMyData(mPersonId, mEventSlug);

			mNameField.setText(person.getName());
			mInfoField.setText(person.getInfo());
			mCompanyField.setText(person.getCompanyName());
			mJobField.setText(person.getJobTitle());
			mPhoneField.setText(person.getPhone());
			mEmailField.setText(person.getMail());

			// Only the first stored hyperlink is taken as the profile URL.
			if (person.getHyperlinks().size() > 0)
			{
				mRegisterLinkedInProfile = ((Hyperlink) person.getHyperlinks().get(0)).getUrl();
			}
		}
	}

	private void connect()
	{
		// mUser is replaced on every click, so nothing from a failed attempt carries over.
		mUser = new User();

		PersonBody person = new PersonBody();
		person.setName(mNameField.getText().toString());
		person.setInfo(mInfoField.getText().toString());
		person.setJobTitle(mJobField.getText().toString());
		person.setPhone(mPhoneField.getText().toString());
		person.setEmail(mEmailField.getText().toString());
		person.setIsAvailableForMeeting(1); // Mark user as available for meetings
		person.setType("participant");
		PersonBody.Meta meta = person.getMeta();
		meta.setCompanyName(mCompanyField.getText().toString());
		person.setMeta(meta);

		// The hyperlink is attached only when a URL is known; its name and icon come from event
		// resources.
		if (!TextUtils.isEmpty(mRegisterLinkedInProfile))
		{
			List<PersonBody.Hyperlink> linkedInUrlList = person.getHyperlink();
			PersonBody.Hyperlink hyperlink = person.createHyperlink();
			hyperlink.setName(ResourceManager.getString(R.string.hyperlink_linkedin_name, mEventSlug));
			hyperlink.setIcon(ResourceManager.getString(R.string.hyperlink_linkedin_icon, mEventSlug));
			hyperlink.setUrl(mRegisterLinkedInProfile);

			linkedInUrlList.add(hyperlink);
		}

		mUser.setPerson(person);
		// Edit mode sends the existing ids; a new registration instead uses the email text as the
		// user name and sends the password.
		if (mIsEditing)
		{
			person.setId(mPersonId);
			mUser.setId(mUserId);
		}
		else
		{
			mUser.setName(mEmailField.getText().toString());
			mUser.setPassword(mPasswordField.getText().toString());
		}

		// Checks stop at the first failure and each failure shows one dialog. A new user is
		// checked for password match, then email, then LinkedIn URL, then required fields; edit
		// mode skips the password step and checks email only when the email field is shown.
		if (mIsEditing)
		{
			if (!mHiddenInformation.contains("email") && EmailValidator.isInvalid(person.getEmail()))
			{
				showIncorrectMail();
			}
			else if (!isLinkedInFilledCorrectly())
			{
				showIncorrectLinkedIn();
			}
			else if (isRequiredDataFilled())
			{
				doRequest();
			}
			else
			{
				showWarningDialog();
			}
		}
		else
		{
			if (!isPasswordCorrect(mUser.getPassword()))
			{
				showIncorrectPassword();
			}
			else if (EmailValidator.isInvalid(person.getEmail()))
			{
				showIncorrectMail();
			}
			else if (!isLinkedInFilledCorrectly())
			{
				showIncorrectLinkedIn();
			}
			else if (isRequiredDataFilled())
			{
				doRequest();
			}
			else
			{
				showWarningDialog();
			}
		}
	}

	@Override
	protected void openNextScreen()
	{
		// Events with login option categories go to interest selection next; others fall back to
		// the parent's next screen.
		if (AppgradeDatabase.getInstance().hasLoginOptionCategories(mEventSlug))
		{
			FormEditInterestFragment formEditInterestFragment = FormEditInterestFragment.Companion.newInstance(mEventSlug);
			getBaseActivity().switchContent(formEditInterestFragment);
		}
		else
		{
			super.openNextScreen();
		}
	}

	private boolean isPasswordCorrect(String password)
	{
		// Exact match with the confirmation field. Two empty passwords pass here, then fail the
		// required check, because password is always required for new users.
		return password.equals(mPassword2Field.getText().toString());
	}

	private boolean isLinkedInFilledCorrectly()
	{
		String linkedIn = mRegisterLinkedInProfile;
		return TextUtils.isEmpty(linkedIn) ||
			(linkedIn.length() >= 4
				&& (linkedIn.substring(0, 4).equals("http") || linkedIn.substring(0, 3).equals("www")));
	}

	/**
	 * A required field that is also hidden is skipped, because the user cannot fill it.
	 * A required key with no matching EditText is ignored.
	 */
	private boolean isRequiredDataFilled()
	{
		for (String requiredField : mRequiredField)
		{
			EditText fieldText = getEditTextFieldByName(requiredField);

			// E.g. required [phone] with phone hidden and empty returns true; with phone shown and
			// empty it returns false.
			if (!mHiddenInformation.contains(requiredField) && fieldText != null && TextUtils.isEmpty(fieldText.getText()))
			{
				return false;
			}
		}
		return true;
	}

	private EditText getEditTextFieldByName(String key)
	{
		EditText fieldText = null;
		// Unknown keys fall through and yield null; "password" maps to the first password field
		// only.
		switch (key)
		{
			case "name":
				fieldText = mNameField;
				break;
			case "job_title":
				fieldText = mJobField;
				break;
			case "company_name":
				fieldText = mCompanyField;
				break;
			case "info":
				fieldText = mInfoField;
				break;
			case "phone":
				fieldText = mPhoneField;
				break;
			case "email":
				fieldText = mEmailField;
				break;
			case "password":
				fieldText = mPasswordField;
				break;
		}

		return fieldText;
	}

	private void showWarningDialog()
	{
		openDialog(null, ResourceManager.getString(R.string.login_error_form_empty, mEventSlug));
	}

	private void showIncorrectPassword()
	{
		openDialog(null, ResourceManager.getString(R.string.login_error_incorrect_password, mEventSlug));
	}

	private void showIncorrectMail()
	{
		openDialog(null, ResourceManager.getString(R.string.login_error_incorrect_mail, mEventSlug));
	}

	private void showIncorrectLinkedIn()
	{
		openDialog(null, ResourceManager.getString(R.string.login_error_incorrect_linkedin, mEventSlug));
	}

	private void openDialog(String title, String message)
	{
		// No title and a single neutral button with no listener, which only closes the dialog.
		new AlertDialog.Builder(getActivity())
			.setTitle(title)
			.setMessage(message)
			.setNeutralButton(android.R.string.yes, null)
			.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result with the LinkedIn request code starts an import; any other
		// result is ignored here.
		if (resultCode == Activity.RESULT_OK)
		{
			if (requestCode == LINKED_IN_REQUEST_CODE)
			{
				mRegisterWithLinkedIn = true;
				// configFields reads the freshly stored LinkedIn values into the form and then
				// clears them from preferences.
				configFields();
			}
		}
	}
}
