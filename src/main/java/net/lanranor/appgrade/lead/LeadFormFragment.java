/*
 * Shows a form for creating or editing one lead, fills it from a stored lead, scanned vCard text
 * or a lead handed over in memory, and saves it back. onCreate picks the source and loads mLead
 * plus a matching Person, whose values fill any field the lead leaves empty. onCreateView binds
 * the views, hides fields named in the hidden-fields config, marks required ones and fills the
 * form. Saving copies the inputs into mLead, checks the email and required fields, stores the
 * lead, its rating bookmark and a backup, then pops the back stack. A photo tap runs through
 * permission checks to the camera, and onActivityResult rotates and rewrites the captured image.
 */
package net.lanranor.appgrade.lead;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.entry.EntryFragment;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.contentmanager.BookmarkManager;
import net.lanranor.contentmanager.LeadManager;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Lead;
import net.lanranor.model.Person;
import net.lanranor.util.BarcodeReaderActivity;
import net.lanranor.util.Camera;
import net.lanranor.util.EmailValidator;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.BorderlessButton;
import net.lanranor.views.ColoredTextView;
import net.lanranor.views.Toast;

/**
 * Back presses reach this fragment only between onResume and onPause, where it registers and
 * clears itself on MainActivity; doBack then asks whether to save or discard.
 */
public class LeadFormFragment extends ContentFragment implements MainActivity.OnBackPressedListener {

    @Bind(R.id.lead_participant_title)
    ColoredTextView mParticipantTitle;
    @Bind(R.id.lead_qualification_title)
    ColoredTextView mQualificationTitle;
    @Bind(R.id.lead_rating_title)
    TextView mRatingTitle;
    @Bind(R.id.lead_contact_title)
    ColoredTextView mContactTitle;
    @Bind(R.id.lead_about_card)
    CardView mCardAbout;
    @Bind(R.id.lead_contact_card)
    CardView mCardContact;
    @Bind(R.id.lead_info_title)
    ColoredTextView mInfoTitle;
    @Bind(R.id.profile_image)
    ImageView mPhoto;
    @Bind(R.id.lead_name)
    EditText mLeadName;
    @Bind(R.id.lead_credential)
    TextView mLeadCredential;
    @Bind(R.id.lead_credential_text)
    TextView mLeadCredentialText;
    @Bind(R.id.lead_credential_type)
    TextView mLeadCredentialType;
    @Bind(R.id.lead_credential_type_text)
    TextView mLeadCredentialTypeText;
    @Bind(R.id.lead_incomplete_profile_button)
    ColoredTextView mLeadIncompleteProfileButton;
    @Bind(R.id.lead_description)
    EditText mLeadDescription;
    @Bind(R.id.lead_company)
    EditText mLeadCompany;
    @Bind(R.id.lead_job_title)
    EditText mLeadJobTitle;
    @Bind(R.id.lead_phone)
    EditText mLeadPhone;
    @Bind(R.id.lead_email)
    EditText mLeadEmail;
    @Bind(R.id.lead_city)
    EditText mLeadCity;
    @Bind(R.id.lead_state)
    EditText mLeadState;
    @Bind(R.id.lead_country)
    EditText mLeadCountry;
    @Bind(R.id.lead_info)
    EditText mLeadInfo;
    @Bind(R.id.save_lead)
    BorderlessButton mLeadButtonSave;
    @Bind(R.id.ratingBar)
    RatingBar mRating;

    private static final String LEAD_CAPTURED_TEXT = "leadText";
    private static final String LEAD_ID = "leadId";
    private static final String PHOTO_CAMERA_ID = "photoCameraId";
    /**
     * The first two codes go through the permissions dispatcher; 200 is kept apart from them so
     * onRequestPermissionsResult can tell the storage-read request made in onCreate from the
     * camera chain.
     */
    private static final int REQUEST_PERMISSION_ALLOW_WRITE = 0;
    private static final int REQUEST_PERMISSION_START_CAMERA = 1;
    private static final int REQUEST_PERMISSION_READ_EXTERNAL_STORAGE = 200;

    String[] mPermissions = {android.Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Config keys of required fields, loaded by getRequiredFields during configureTextFields;
     * setHint and isRequiredDataFilled read it, so they must not run before that load.
     */
    private List<String> mRequiredField;
    private Lead mLead;
    /**
     * Timestamp string naming the photo file; onActivityResult rebuilds the path from
     * Camera.sPreFix plus this id plus .jpg, which is why onSaveInstanceState keeps it.
     */
    private String mPhotoCameraId;
    /**
     * Starts as an empty Person so the lead-then-person fallbacks in fillFormFields,
     * configurePhoto and saveOrUpdate can call its getters when no credential matched.
     */
    private Person mPerson = new Person();
    private String mScreenName = "Lead Detail";
    private long mLastClickTime = 0;
    /**
     * Static, so the lead given to newInstance(Lead) reaches onCreate of the new instance even
     * though that factory sets no arguments; onCreate drops it whenever arguments exist, and
     * fillFormFields and showIncompleteProfileButton still consult it.
     */
    private static Lead mEncryptedLead;

    /**
     * Photo taps go to the dispatcher's allowWritePermissionWithCheck; allowWritePermission in
     * turn asks for startCameraWithCheck, so the camera starts only at the end of both permission
     * steps.
     */
    @OnClick(R.id.profile_image)
    public void setProfilePhotoOnClickListener() {
        LeadFormFragmentPermissionsDispatcher.allowWritePermissionWithCheck(this);
    }

    @OnClick(R.id.save_lead)
    public void saveLeadOnClickListener() {
        //mis-clicking prevention, using threshold of 1000 ms
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        saveOrUpdate();
    }

    public void allowWritePermission() {
        LeadFormFragmentPermissionsDispatcher.startCameraWithCheck(this);
    }

    /**
     * Needs mLead, which onCreate assigns in each branch. The id comes from the current time in
     * milliseconds, so each capture gets a fresh file name, and it is stored before Camera.start
     * so onActivityResult can find the image.
     */
    public void startCamera() {
        Analytics.sendClickEvent(mScreenName, "Open Camera", mLead.getEntity(), mLead.getId());
        mPhotoCameraId = String.valueOf(System.currentTimeMillis());
        Camera.start(this, mPhotoCameraId);
    }

    /**
     * Opens the form in edit mode: the LEAD_ID key alone is what isEditing checks, and onCreate
     * loads that lead for the current event slug.
     */
    public static LeadFormFragment newInstance(long leadId) {
        LeadFormFragment f = new LeadFormFragment();
        Bundle args = new Bundle();
        args.putLong(LEAD_ID, leadId);
        f.setArguments(args);
        return f;
    }

    /**
     * For blank or null text no key is stored, but the arguments bundle is still set; onCreate
     * then clears mEncryptedLead and, finding no key, starts from a new empty Lead.
     */
    public static LeadFormFragment newInstance(String text) {
        LeadFormFragment f = new LeadFormFragment();
        Bundle args = new Bundle();
        if (!TextUtils.isEmpty(text)) {
            args.putString(LEAD_CAPTURED_TEXT, text);
        }
        f.setArguments(args);
        return f;
    }

    /**
     * Sets no arguments, so getArguments stays null and onCreate keeps the static mEncryptedLead;
     * a later instance built by either other factory clears it.
     */
    public static LeadFormFragment newInstance(Lead lead) {
        LeadFormFragment f = new LeadFormFragment();
        mEncryptedLead = lead;
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera id so a photo result arriving after the fragment was recreated still
        // resolves to the right file.
        if (savedInstanceState != null) {
            mPhotoCameraId = savedInstanceState.getString(PHOTO_CAMERA_ID);
        }
        // Asks for storage read on every creation; a grant is handled by the matching branch of
        // onRequestPermissionsResult, which sends the backup.
        requestPermissions(mPermissions, REQUEST_PERMISSION_READ_EXTERNAL_STORAGE);
        if (getArguments() != null) {
            mEncryptedLead = null;
        }
        // Branch order sets precedence: a stored lead id wins over scanned text, which wins over
        // the in-memory lead; with none of these, or an in-memory lead without a credential id,
        // the form starts empty.
        if (isEditing()) {
            mLead = Lead.retrieveData(getArguments().getLong(LEAD_ID), AppgradeApplication.getCurrentEventSlug());
            if (!TextUtils.isEmpty(mLead.getCredentialId())) {
                mPerson = Person.retrieveByCredentialId(mLead.getCredentialId());
            }
        } else if (getArguments() != null && getArguments().containsKey(LEAD_CAPTURED_TEXT)) {
            // The raw scanned text is both parsed into lead fields and kept on the lead as scanned
            // info.
            mLead = Lead.vCardToLead(getArguments().getString(LEAD_CAPTURED_TEXT));
            mLead.setScannedInfo(getArguments().getString(LEAD_CAPTURED_TEXT));
            // Runs before the Person lookup below, so only the parsed lead's own values and the
            // empty default Person count in this check.
            if (formIsIncomplete()) {
                showIncompleteProfileDialog();
            }
            if (!TextUtils.isEmpty(mLead.getCredentialId())) {
                mPerson = Person.retrieveByCredentialId(mLead.getCredentialId());
            }
        } else if (mEncryptedLead != null && !TextUtils.isEmpty(mEncryptedLead.getCredentialId())) {
            mLead = mEncryptedLead;
            // Here the Person is loaded before the completeness check, so its values can fill
            // gaps.
            mPerson = Person.retrieveByCredentialId(mEncryptedLead.getCredentialId());
            if (formIsIncomplete()) {
                showIncompleteProfileDialog();
            }
        } else {
            mLead = new Lead();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_lead_form, viewGroup, false);
        // Binding must come first; every configure and fill call below writes to the bound views.
        ButterKnife.bind(this, rootView);
        configActionBar();
        // configureTextFields loads mRequiredField, which the save path also needs, and
        // fillFormFields then writes lead or person values into the inputs.
        configureTextFields();
        fillFormFields();
        configurePhoto();
        showIncompleteProfileButton();
        // The rating listener is attached before the stored rating is applied below, so setRating
        // notifies it with fromUser false and the title and tint follow the stored value.
        onRatingChangeListener();

        // Show keyboard programmatically if name field is empty
        if (TextUtils.isEmpty(mLead.getName())) {
            mLeadName.requestFocus();
            KeyboardResources.showKeyboard(getActivity());
        }

        // Fill rating field
        Bookmark ratingBookmark = (Bookmark) mLead.getBookmarks().get("rating");
        if (ratingBookmark != null) {
            // mutate gives this bar its own drawable state, so the color filter does not change
            // other views sharing the same drawable resource.
            mRating.getProgressDrawable().mutate();
            mRating.getProgressDrawable().setColorFilter(
                    ResourceManager.getColor(R.color.rating5), PorterDuff.Mode.SRC_ATOP);
            mRating.setRating(ratingBookmark.getValue());
            mLeadDescription.setText(ratingBookmark.getInfo());
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setOnBackPressedListener(this);
    }

    @Override
    public void onPause() {
        KeyboardResources.hideKeyboard(getActivity());
        ((MainActivity) getActivity()).setOnBackPressedListener(null);
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(PHOTO_CAMERA_ID, mPhotoCameraId);
    }

    @Override
    public void doBack() {
        showBackButtonDialog();
    }

    /**
     * Each input takes the lead's value first, then the person's, else an empty string; an empty
     * lead company with person company X shows X. The credential rows appear when any one of three
     * cases holds: editing a lead with a credential id, scanned text in the arguments, or an
     * in-memory lead with a non-empty credential id; && binds tighter than ||, so each case is
     * tested whole.
     */
    protected void fillFormFields() {
        if (isEditing() && !TextUtils.isEmpty(mLead.getCredentialId()) || getArguments() != null && getArguments()
                .containsKey(LEAD_CAPTURED_TEXT) || mEncryptedLead != null && !mEncryptedLead.getCredentialId()
                .isEmpty()) {
            mLeadCredential.setVisibility(View.VISIBLE);
            mLeadCredentialText.setVisibility(View.VISIBLE);
        }

        mLeadName.setText(!TextUtils.isEmpty(mLead.getName()) ? mLead.getName()
                : !TextUtils.isEmpty(mPerson.getName()) ? mPerson.getName() : "");
        // The credential id shown here is read back by saveOrUpdate, so this text view, not mLead,
        // is the source of the saved id.
        mLeadCredential.setText(ResourceManager.getString(R.string.lead_form_credential_title));
        mLeadCredentialText
                .setText(!TextUtils.isEmpty(mLead.getCredentialId()) ? mLead.getCredentialId() : "");

        // The credential type rows stay hidden unless the lead itself has a type; there is no
        // person fallback for it.
        if (!TextUtils.isEmpty(mLead.getCredentialType())) {
            mLeadCredentialType.setVisibility(View.VISIBLE);
            mLeadCredentialTypeText.setVisibility(View.VISIBLE);
            mLeadCredentialType.setText(ResourceManager.getString(R.string.lead_form_credential_type));
            mLeadCredentialTypeText
                    .setText(mLead.getCredentialType());
        }

        mLeadCompany.setText(
                !TextUtils.isEmpty(mLead.getCompanyName()) ? mLead.getCompanyName()
                        : !TextUtils.isEmpty(mPerson.getCompanyName()) ?
                        mPerson.getCompanyName() : "");
        mLeadJobTitle.setText(
                !TextUtils.isEmpty(mLead.getJobTitle()) ? mLead.getJobTitle()
                        : !TextUtils.isEmpty(mPerson.getJobTitle()) ?
                        mPerson.getJobTitle() : "");
        mLeadPhone.setText(
                !TextUtils.isEmpty(mLead.getPhone()) ? mLead.getPhone()
                        : !TextUtils.isEmpty(mPerson.getPhone()) ?
                        mPerson.getPhone() : "");
        mLeadEmail.setText(!TextUtils.isEmpty(mLead.getEmail()) ? mLead.getEmail()
                : !TextUtils.isEmpty(mPerson.getMail()) ? mPerson.getMail() : "");
        mLeadCity.setText(
                !TextUtils.isEmpty(mLead.getCity()) ? mLead.getCity()
                        : !TextUtils.isEmpty(mPerson.getCity()) ?
                        mPerson.getCity() : "");
        mLeadState.setText(
                !TextUtils.isEmpty(mLead.getState()) ? mLead.getState()
                        : !TextUtils.isEmpty(mPerson.getState()) ?
                        mPerson.getState() : "");
        mLeadCountry.setText(
                !TextUtils.isEmpty(mLead.getCountry()) ? mLead.getCountry()
                        : !TextUtils.isEmpty(mPerson.getCountry()) ?
                        mPerson.getCountry() : "");
        mLeadInfo.setText(
                !TextUtils.isEmpty(mLead.getInfo()) ? mLead.getInfo()
                        : !TextUtils.isEmpty(mPerson.getInfo()) ?
                        mPerson.getInfo() : "");
    }

    /**
     * True when either object is null, when neither lead nor person has a name, or when any of
     * company, job title, phone and email is not hidden and is empty in both. A hidden field never
     * counts: with phone hidden, a missing phone alone leaves the form complete. City, state,
     * country and info are not checked.
     */
    private boolean formIsIncomplete() {
        List<String> leadHiddenField = ResourceManager.getConfigList("lead_retrieved_hidden_fields");
        return (mLead == null || mPerson == null) || (mLead.getName() == null && mPerson.getName() == null)
                || ((TextUtils.isEmpty(mLead.getName())) && TextUtils.isEmpty(mPerson.getName()))
                || (!leadHiddenField.contains("company_name") && TextUtils.isEmpty(mLead.getCompanyName()) && TextUtils.isEmpty(mPerson.getCompanyName()))
                || (!leadHiddenField.contains("job_title") && TextUtils.isEmpty(mLead.getJobTitle()) && TextUtils.isEmpty(mPerson.getJobTitle()))
                || (!leadHiddenField.contains("phone") && TextUtils.isEmpty(mLead.getPhone()) && TextUtils.isEmpty(mPerson.getPhone()))
                || (!leadHiddenField.contains("email") && TextUtils.isEmpty(mLead.getEmail()) && TextUtils.isEmpty(mPerson.getMail()));
    }

    /**
     * Unlike the hidden-fields list, which is read without a slug, the required list is read for
     * the current event slug.
     */
    protected void getRequiredFields() {
        mRequiredField = ResourceManager.getConfigList(
                "lead_retrieved_required_fields", AppgradeApplication.getCurrentEventSlug());
    }

    //set hint with an asterisk if it is required
    protected void setHint(EditText editText, String resourceId, int hintString) {
        String hintResult = null;
        hintResult = ResourceManager.getString(hintString);
        // resourceId is a config key such as name or email, not an Android resource id; it is
        // matched against mRequiredField, so the list must already be loaded. Example: a required
        // email input with hint Email shows Email *.
        editText.setHint(mRequiredField.contains(resourceId) ? hintResult + " *" : hintResult);
    }

    protected void configActionBar() {
        // This is what makes onCreateOptionsMenu run for this fragment.
        setHasOptionsMenu(true);
        getBaseActivity().setBannerBehavior(View.GONE);
        getBaseActivity().configureActionBar(ResourceManager.getString("lead_retrieved_detail"));
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_detail, menu);
        // Delete and share are always hidden; save is made visible only for a lead that already
        // has a non-zero id, otherwise it keeps whatever visibility the menu resource gives it.
        menu.findItem(R.id.menu_delete).setVisible(false);
        menu.findItem(R.id.menu_share).setVisible(false);
        if (mLead.getId() != 0) {
            menu.findItem(R.id.menu_save).setVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_save) {
            // Menu save takes the same path as the button but skips the one-second tap gate; the
            // superclass still receives the item afterwards.
            saveOrUpdate();
        }
        return super.onOptionsItemSelected(item);
    }

    private void configureTextFields() {
        // Hiding only changes visibility: fillFormFields still fills hidden inputs from the lead
        // or person, and saveOrUpdate still copies their text into the lead.
        List<String> leadHiddenField = ResourceManager.getConfigList("lead_retrieved_hidden_fields");
        if (leadHiddenField.contains("info")) {
            mCardAbout.setVisibility(View.GONE);
        }

        // The whole contact card is removed only when all four of company, job title, phone and
        // email are hidden; with any one shown the card stays and only the hidden inputs go.
        if (leadHiddenField.contains("company_name") && leadHiddenField.contains("job_title") && leadHiddenField
                .contains("phone") && leadHiddenField.contains("email")) {
            mCardContact.setVisibility(View.GONE);
        }

        if (leadHiddenField.contains("company_name")) {
            mLeadCompany.setVisibility(View.GONE);
        }

        if (leadHiddenField.contains("job_title")) {
            mLeadJobTitle.setVisibility(View.GONE);
        }

        if (leadHiddenField.contains("phone")) {
            mLeadPhone.setVisibility(View.GONE);
        }

        if (leadHiddenField.contains("email")) {
            mLeadEmail.setVisibility(View.GONE);
        }

        if (leadHiddenField.contains("city")) {
            mLeadCity.setVisibility(View.GONE);
        }

        if (leadHiddenField.contains("state")) {
            mLeadState.setVisibility(View.GONE);
        }

        if (leadHiddenField.contains("country")) {
            mLeadCountry.setVisibility(View.GONE);
        }

        mInfoTitle.setText(ResourceManager.getString(R.string.section_about));
        mParticipantTitle.setText(ResourceManager.getString(R.string.lead_title_participant));
        mQualificationTitle.setText(
                ResourceManager.getString(R.string.lead_title_qualification));
        mRatingTitle.setText(ResourceManager.getString(R.string.lead_rating));
        mContactTitle.setText(ResourceManager.getString(R.string.lead_title_contact));

        // Must run before the setHint calls, which read mRequiredField.
        getRequiredFields();

        setHint(mLeadName, "name", R.string.lead_name);
        setHint(mLeadDescription, "description", R.string.lead_description_hint);
        setHint(mLeadCompany, "company_name", R.string.lead_company);
        setHint(mLeadJobTitle, "job_title", R.string.lead_job);
        setHint(mLeadPhone, "phone", R.string.lead_phone);
        setHint(mLeadEmail, "email", R.string.lead_email);
        setHint(mLeadCity, "city", R.string.lead_city);
        setHint(mLeadState, "state", R.string.lead_state);
        setHint(mLeadCountry, "country", R.string.lead_country);
        setHint(mLeadInfo, "info", R.string.section_about);

        if (isEditing()) {
            mLeadButtonSave.setText(ResourceManager.getString(R.string.lead_save_button));
        } else {
            mLeadButtonSave.setText(ResourceManager.getString(R.string.lead_add));
        }
    }

    /**
     * Copies every input into mLead before validating, so mLead holds the edited values even when
     * validation fails and the form stays open. The description is not copied here; saveLead
     * stores it with the rating bookmark. The lead's own photo and credential type are kept, with
     * the person's photo as fallback and an empty string otherwise.
     */
    private void saveOrUpdate() {
        mLead.setName(mLeadName.getText().toString().trim());
        mLead.setCompanyName(mLeadCompany.getText().toString().trim());
        mLead.setJobTitle(mLeadJobTitle.getText().toString().trim());
        mLead.setPhone(mLeadPhone.getText().toString().trim());
        mLead.setEmail(mLeadEmail.getText().toString().trim());
        mLead.setCity(mLeadCity.getText().toString().trim());
        mLead.setState(mLeadState.getText().toString().trim());
        mLead.setCountry(mLeadCountry.getText().toString().trim());
        mLead.setInfo(mLeadInfo.getText().toString().trim());
        mLead.setPersonId(mPerson.getId());
        mLead.setCredentialId(mLeadCredentialText.getText().toString().trim());
        mLead.setPhoto(!TextUtils.isEmpty(mLead.getPhoto()) ? mLead.getPhoto()
                : !TextUtils.isEmpty(mPerson.getPhoto()) ? mPerson.getPhoto() : "");
        mLead.setCredentialType(!TextUtils.isEmpty(mLead.getCredentialType()) ? mLead.getCredentialType() : "");

        // Email is checked first, so a bad address shows its dialog even when required fields are
        // also missing; only when both checks pass is the lead saved, the back stack popped and
        // the keyboard hidden.
        if (EmailValidator.isInvalid(mLead.getEmail())) {
            showIncorrectMail();
        } else if (isRequiredDataFilled()) {
            saveLead();
            popBackStack();
            KeyboardResources.hideKeyboard(getBaseActivity());
        } else {
            Toast.makeText(getActivity(), ResourceManager.getString(R.string.lead_error_form_empty), Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * In edit mode pops back to the second back-stack entry inclusive, removing it and everything
     * above it; this needs at least two entries, since getBackStackEntryAt throws for a missing
     * index. Otherwise it pops one entry and, with the lead_fast_scan_enable flag on, has the
     * first EntryFragment or LeadFragment held by the manager open the barcode reader, so that
     * fragment receives the scan result.
     */
    private void popBackStack() {
        FragmentManager fragmentManager = getBaseActivity().getSupportFragmentManager();
        if (isEditing()) {
            fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(1).getId(),
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            fragmentManager.popBackStack();
            if (ResourceManager.getFlag("lead_fast_scan_enable")) {
                List<Fragment> fragmentsList = fragmentManager.getFragments();
                for (Fragment item : fragmentsList) {
                    if (item instanceof EntryFragment || item instanceof LeadFragment) {
                        Intent intent = new Intent(getActivity(), BarcodeReaderActivity.class);
                        item.startActivityForResult(intent, LeadFragment.BARCODE_REQUEST_CODE);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Edit mode depends only on the LEAD_ID argument; the other factories never set it.
     */
    private boolean isEditing() {
        return getArguments() != null ? getArguments().containsKey(LEAD_ID) : false;
    }

    private boolean hasReadPermission() {
        return ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The rating bookmark is written only when the lead has a non-zero id after LeadManager.save,
     * and the float rating is truncated, so 3.5 stars become 3. The backup is saved every time;
     * without read permission here, the grant branch of onRequestPermissionsResult sends it later.
     */
    private void saveLead() {
        LeadManager.save(mLead);
        Toast.makeText(AppgradeApplication.getContext(), ResourceManager.getString(R.string.lead_save_success),
                Toast.LENGTH_SHORT).show();

        if (mLead.getId() != 0) {
            BookmarkManager.saveActionAsync(mLead, "rating", mLeadDescription.getText().toString(),
                    (int) mRating.getRating(), 1);
        }

        // Back up the lead and send the backup when storage can be read
        LeadBackup leadBackup = new LeadBackup();
        leadBackup.save(mLead);

        if (hasReadPermission()) {
            leadBackup.send();
        }
    }

    /**
     * Derives resource names from the whole-star value: a rating of 4.0 looks up color rating4 and
     * string lead_rating_4 by name, then sets the title and bar tint from them; a fractional
     * rating is truncated first.
     */
    private void onRatingChangeListener() {
        mRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                int ratingValue = (int) rating;
                Context context = AppgradeApplication.getContext();
                int drawableResourceId = context.getResources().getIdentifier("rating" + ratingValue, "color",
                        context.getPackageName());
                int stringResourceId = context.getResources().getIdentifier("lead_rating_" + ratingValue,
                        "string", context.getPackageName());
                mRatingTitle.setText(ResourceManager.getString(stringResourceId));
                mRating.getProgressDrawable().setColorFilter(
                        ResourceManager.getColor(drawableResourceId), PorterDuff.Mode.SRC_ATOP);

            }
        });
    }

    /**
     * The add-picture icon stands in while loading, on failure and for an empty address, and
     * loaded images are cached in memory and on disk. The lead's photo wins over the person's;
     * with neither, CENTER_INSIDE keeps the icon centered without enlarging it, while a real photo
     * fills the frame with CENTER_CROP.
     */
    private void configurePhoto() {

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.icon_add_picture)
                .showImageOnLoading(R.drawable.icon_add_picture)
                .showImageForEmptyUri(R.drawable.icon_add_picture)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoader.getInstance()
                .displayImage(!TextUtils.isEmpty(mLead.getPhoto()) ? mLead.getPhoto() :
                        !TextUtils.isEmpty(mPerson.getPhoto()) ? mPerson.getPhoto() : "",
                        mPhoto, options);

        mPhoto.setBackgroundColor(AppgradeApplication.listSectionColor);
        mPhoto.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(mLead.getPhoto()) && TextUtils.isEmpty(mPerson.getPhoto())) {
            mPhoto.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        } else {
            mPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    private void showIncompleteProfileButton() {

        // Uses the same three modes as the credential rows, each also requiring formIsIncomplete;
        // the in-memory case here only needs mEncryptedLead set, without the credential-id test
        // fillFormFields applies. Tapping the button reopens the incomplete-profile dialog.
        if ((isEditing() && formIsIncomplete() && !TextUtils.isEmpty(mLead.getCredentialId())) ||
                (getArguments() != null && getArguments().containsKey(LEAD_CAPTURED_TEXT) && formIsIncomplete() ||
                        (mEncryptedLead != null && formIsIncomplete()))) {

            mLeadIncompleteProfileButton.setVisibility(View.VISIBLE);
            mLeadIncompleteProfileButton
                    .setText(
                            ResourceManager.getString(R.string.lead_incomplete_profile_button));
            mLeadIncompleteProfileButton
                    .setTextColor(ResourceManager.getColor(R.color.text));
            mLeadIncompleteProfileButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.icon_other, 0);
            mLeadIncompleteProfileButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showIncompleteProfileDialog();
                }
            });
        }

    }

    private void showIncorrectMail() {
        openDialog(null, ResourceManager.getString(R.string.login_error_incorrect_mail));
    }

    /**
     * A null title leaves the dialog without one; the neutral button has no listener, so pressing
     * it only closes the dialog.
     */
    private void openDialog(String title, String message) {
        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setNeutralButton(android.R.string.yes, null)
                .show();
    }

    /**
     * Save runs the full saveOrUpdate path, so a failed check leaves the user on the form with its
     * message; discard pops the back stack without writing anything, under the same edit-mode and
     * fast-scan rules.
     */
    private void showBackButtonDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(ResourceManager.getString(R.string.lead_back_title))
                .setMessage(ResourceManager.getString(R.string.lead_back_description))
                .setPositiveButton(ResourceManager.getString(R.string.lead_back_save),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                saveOrUpdate();
                            }
                        })
                .setNegativeButton(ResourceManager.getString(R.string.lead_back_discard),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                popBackStack();
                            }
                        });
        builder.show();

    }

    private void showIncompleteProfileDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(ResourceManager.getString(R.string.lead_incomplete_profile_title))
                .setMessage(ResourceManager.getString(R.string.lead_incomplete_profile_description))
                .setCancelable(true)
                .setPositiveButton(ResourceManager.getString(R.string.lead_incomplete_profile_got_it),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                );
        builder.show();
    }

    /**
     * Fails on the first required input that is empty; config keys with no matching input, for
     * which getEditTextFieldByName returns null, are skipped, and an empty list passes.
     */
    private boolean isRequiredDataFilled() {
        for (String requiredField : mRequiredField) {
            EditText requiredEditText = getEditTextFieldByName(requiredField);
            if (requiredEditText != null && TextUtils.isEmpty(requiredEditText.getText())) {
                return false;
            }
        }
        return true;
    }

    private EditText getEditTextFieldByName(String fieldName) {
        switch (fieldName) {
            case "name":
                return mLeadName;
            case "description":
                return mLeadDescription;
            case "company_name":
                return mLeadCompany;
            case "job_title":
                return mLeadJobTitle;
            case "phone":
                return mLeadPhone;
            case "email":
                return mLeadEmail;
            case "city":
                return mLeadCity;
            case "state":
                return mLeadState;
            case "country":
                return mLeadCountry;
            case "info":
                return mLeadInfo;
            default:
                return null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Camera-chain codes go to the dispatcher; the storage-read request from onCreate sends
        // the backup when granted. An empty grantResults array, as after a cancelled request,
        // counts as denied.
        if (requestCode == REQUEST_PERMISSION_ALLOW_WRITE || requestCode == REQUEST_PERMISSION_START_CAMERA) {
            LeadFormFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
        } else if (requestCode == REQUEST_PERMISSION_READ_EXTERNAL_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                LeadBackup leadBackup = new LeadBackup();
                leadBackup.send();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == Camera.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {

            Analytics.sendClickEvent(mScreenName, "Attach Photo", mLead.getEntity(), mLead.getId());

            String imageUrl = "file://" + Camera.sPreFix + mPhotoCameraId + ".jpg";
            try {
                Bitmap bitmap;
                Uri photoUri = Uri.parse(imageUrl);
                // Orientation is read from EXIF before the file is overwritten, since the JPEG
                // written by compress carries no orientation tag; the pixels are rotated instead
                // and saved at quality 85.
                final int rotationInDegrees = getRotationFromCamera(photoUri);
                bitmap = MediaStore.Images.Media.getBitmap(AppgradeApplication.getContext().getContentResolver(),
                        photoUri);
                bitmap = rotate(bitmap, rotationInDegrees);
                File file = new File(Camera.sPreFix + mPhotoCameraId + ".jpg");
                FileOutputStream outStream = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, outStream);
                outStream.flush();
                outStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mLead.setPhoto(imageUrl);
            configurePhoto();

        }
    }

    /**
     * Returns 90, 180 or 270 for the matching EXIF rotations and 0 for normal, mirrored or missing
     * orientation or on any exception; the EXIF header is read from the path part of the file URI.
     */
    private int getRotationFromCamera(Uri photoUri) {
        int result = 0;

        try {
            getActivity().getContentResolver().notifyChange(photoUri, null);

            ExifInterface exif = new ExifInterface(photoUri.getPath());


            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    result = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    result = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    result = 270;
                    break;
                default:
                    break;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * A zero angle returns the same bitmap; otherwise a new one is drawn through a rotation matrix
     * with filtering, and for 90 or 270 degrees width and height swap, so a 4000 by 3000 image
     * becomes 3000 by 4000.
     */
    private Bitmap rotate(Bitmap bitmap, int rotationInDegrees) {
        if (rotationInDegrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotationInDegrees);
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
        } else {
            return bitmap;
        }

    }

}
