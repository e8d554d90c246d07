/*
 * Shows one lead's detail screen. onCreate loads the lead by the id and event slug in the
 * arguments, caches its "rating" bookmark and the rating color and label maps, and onCreateView
 * then builds the header and the qualification, company, contact and about cards. Editing and
 * deleting are offered only when the current participant's id equals the lead's fromPerson. While
 * resumed, the fragment takes the activity's back presses, and after a scan it can reopen the
 * barcode reader so that scanning continues.
 */
package net.lanranor.appgrade.lead;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.ZoomImageViewFragment;
import net.lanranor.appgrade.entry.EntryFragment;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.contentmanager.LeadManager;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Entity;
import net.lanranor.model.Lead;
import net.lanranor.model.Person;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.BarcodeReaderActivity;
import net.lanranor.util.DetailFragment;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.Placeholder;
import net.lanranor.util.ResourceManager;

public class LeadDetailFragment extends DetailFragment implements MainActivity.OnBackPressedListener {

    /**
     * Argument key telling whether the screen was opened straight from a scan; doBack reads it to
     * decide whether to restart scanning.
     */
    private static final String CAPTURED = "captured";

    private Lead mLead;
    /**
     * The lead's "rating" bookmark, or null when the lead has none; then the qualification card
     * shows neither a rating cell nor rating info.
     */
    private Bookmark mRating;

    private SimpleDateFormat mDateFormatter;

    /**
     * These placeholders are built once per fragment and reused for every image option below.
     */
    private final Drawable mEmptyPhotoPlaceholder = Placeholder.emptyPersonImage();
    private final Drawable mLoadingPhotoPlaceholder = Placeholder.loadingPersonImage();

    /**
     * Star count to tint color and star count to qualification label; both are replaced in
     * onCreate and looked up by addRatingCellQualification.
     */
    HashMap<Integer, Integer> mHashColors = new HashMap<>();
    HashMap<Integer, String> mHashRating = new HashMap<>();

    /**
     * Uses the event that is current now, so the lead is looked up in the active event.
     */
    public static LeadDetailFragment newInstance(long objectId, boolean fromScan) {
        return newInstance(objectId, fromScan, AppgradeApplication.getCurrentEventSlug());
    }

    /**
     * The event slug is stored so that onCreate and addContactCard look up the lead and its linked
     * person in the same event.
     */
    public static LeadDetailFragment newInstance(long objectId, boolean fromScan, String eventSlug) {
        LeadDetailFragment fragment = new LeadDetailFragment();
        Bundle args = new Bundle();
        args.putLong("objectId", objectId);
        args.putBoolean(CAPTURED, fromScan);
        args.putString("eventSlug", eventSlug);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        long objectId = getArguments().getLong("objectId");
        String eventSlug = getArguments().getString("eventSlug");
        // Every later step reads mLead, so this lookup must finish before onCreateView builds any
        // card.
        mLead = Lead.retrieveData(objectId, eventSlug);
        mRating = mLead.getBookmarks().get("rating");

        mDateFormatter = new SimpleDateFormat(ResourceManager.getString(R.string.date_format_complete), Locale.getDefault());

        // Capitalises the first letter of "lead", giving "Lead" and a screen name such as "Lead
        // Detail - <lead name>".
        mModuleType = Character.toUpperCase("lead".charAt(0)) + "lead".substring(1);
        mScreenName = mModuleType + " Detail - " + mLead.getName();

        mHashColors = Bookmark.hashRatingColors();
        mHashRating = Bookmark.hashRatingQualification();

        // The base class works on mEntity; getEntity below returns the same lead.
        mEntity = mLead;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        mInflater = inflater;
        View view = mInflater.inflate(R.layout.fragment_entity_detail, null);

        View headerBackground = view.findViewById(R.id.header_background);
        headerBackground.setBackgroundColor(AppgradeApplication.mainColor);

        mLinearLayoutInformation = (LinearLayout) view.findViewById(R.id.linearLayoutInformation);

        // The title resource key is the lead type plus "_detail", e.g. "<type>_detail".
        getBaseActivity().configureActionBar(ResourceManager.getString(mLead.getType() + "_detail"));

        setHasOptionsMenu(true);

        // Header
        configHeader(view);

        // Qualification Card
        addQualificationCard();

        // Company Card
        addCompanyCard();

        // Contact Card
        addContactCard();

        // About
        addAboutCard(mLead.getInfo());

        return view;
    }

    @Override
    public void onResume() {
        // The listener is set only after super.onResume and cleared before super.onPause, so back
        // presses reach doBack only while this screen is in the foreground.
        super.onResume();
        ((MainActivity) getActivity()).setOnBackPressedListener(this);
    }

    @Override
    public void onPause() {
        ((MainActivity) getActivity()).setOnBackPressedListener(null);
        super.onPause();
    }

    @Override
    public void doBack() {
        // The detail screen is always popped first; restarting the scan happens only when both the
        // fast-scan flag and the scan argument are true.
        FragmentManager fragmentManager = getBaseActivity().getSupportFragmentManager();
        fragmentManager.popBackStack();

        if (!ResourceManager.getFlag("lead_fast_scan_enable") || !getArguments().getBoolean(CAPTURED, false)) {
            return;
        }

        // Restart the scan automatically
        List<Fragment> fragmentList = fragmentManager.getFragments();
        for (Fragment fragment : fragmentList) {
            if ((fragment instanceof EntryFragment) || (fragment instanceof LeadFragment)) {
                Intent intent = new Intent(getActivity(), BarcodeReaderActivity.class);
                fragment.startActivityForResult(intent, LeadFragment.BARCODE_REQUEST_CODE);
                return;
            }
        }
    }

    private void configHeader(View view) {

        // Name/Initials
        TextView textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
        // A lead with only a credential id, no name and no linked person (person id 0) is titled
        // with the participant label and the id, e.g. "<label> 12345".
        if (!TextUtils.isEmpty(mLead.getCredentialId()) && TextUtils.isEmpty(mLead.getName()) && mLead.getPersonId() == 0) {
            textViewTitle.setText(ResourceManager.getString(R.string.lead_title_participant) + " " + mLead.getCredentialId());
        } else {
            textViewTitle.setText(mLead.getName());
        }

        // Photo
        showThumbnailImage(view);

    }

    private void showThumbnailImage(View view) {
        ImageView imageViewThumbnail = (ImageView) view.findViewById(R.id.imageCirclePhoto);
        imageViewThumbnail.setVisibility(View.VISIBLE);

        DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(mEmptyPhotoPlaceholder)
                .showImageForEmptyUri(mEmptyPhotoPlaceholder)
                .showImageOnLoading(mLoadingPhotoPlaceholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // An empty photo URI shows the empty placeholder, and a failed load shows it too.
        ImageLoader.getInstance().displayImage(mLead.getPhoto(), imageViewThumbnail, displayImageOptions);

        imageViewThumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no photo URL, a tap on the image does nothing.
                if (!TextUtils.isEmpty(mLead.getPhoto())) {
                    getBaseActivity().switchContent(ZoomImageViewFragment.newInstance(mLead.getPhoto()));
                }
            }
        });
    }

    private void addQualificationCard() {
        LinearLayout card = addCard(ResourceManager.getString(R.string.section_qualification));

        int iconResourceId = ResourceManager.getDetailIcon("participant");

        // A non-zero rating gets a star cell. A zero rating gets a "not qualified" text with the
        // stars hidden. Only the lead's creator can tap either one to edit, and the rating info
        // follows in both cases.
        if (mRating != null) {
            if (mRating.getValue() != 0) {
                addRatingCellQualification(card);
            } else {
                View ratingCell = mInflater.inflate(R.layout.card_cell_detail_rating, null);
                RatingBar ratingBar = (RatingBar) ratingCell.findViewById(R.id.rating_bar);
                ratingBar.setVisibility(View.GONE);
                TextView ratingTextViewQualification = (TextView) ratingCell.findViewById(R.id.rating_text_qualification);
                ratingTextViewQualification.setTextColor(ResourceManager.getColor(R.color.rating5));
                ratingTextViewQualification.setText(ResourceManager.getString(R.string.lead_not_qualified));

                if (User.getParticipantId() == mLead.getFromPerson()) {
                    ratingCell.setOnClickListener(new EditLeadOnClickListener());
                }
                card.addView(ratingCell);
            }
            addSimpleTextView(card, mRating.getInfo());
        }

        // pubDate is in seconds; 1000L makes the product a long number of milliseconds, e.g.
        // 1500000000 becomes 1500000000000.
        String dateString = mDateFormatter.format(new Date(mLead.getPubDate() * 1000L));
        addText(card, ResourceManager.getString(R.string.lead_pub_date), dateString);

        final Person owner = mLead.getOwner();
        // The owner cell appears only when the owner has a name; a tap logs a click event and
        // opens that person's page by id.
        if (!TextUtils.isEmpty(owner.getName())) {
            addCell(card, ResourceManager.getString(R.string.lead_owner), owner.getName(), owner.getPhoto(),
                    iconResourceId, "person", "", 0,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Analytics.sendClickEvent(mModuleType, owner.getType(), mLead.getEntity(),
                                    mLead.getId());
                            NavigationManager.INSTANCE.open(getBaseActivity(), "person", owner.getId());
                        }
                    });
        }

        String credentialType = mLead.getCredentialType();
        if (!TextUtils.isEmpty(credentialType)) {
            addText(card, ResourceManager.getString(R.string.lead_form_credential_type), credentialType);
        }

        // Same creator check as on the rating cell, so only the lead's creator sees the edit
        // button.
        if (User.getParticipantId() == mLead.getFromPerson()) {
            addButton(card, R.drawable.icon_note, R.color.list_section_color, ResourceManager.getString(R.string.lead_edit_button), new EditLeadOnClickListener());
        }

        // Offered for a lead known only by credential id, with no linked person.
        if (!TextUtils.isEmpty(mLead.getCredentialId()) && mLead.getPersonId() == 0) {
            addButton(card, R.drawable.icon_sync, R.color.list_section_color, ResourceManager.getString(R.string.lead_update_profile_button), new UpdateProfileLeadOnClickListener());
        }
    }

    /**
     * The rating value is cut to an int and used as the key into both maps, so it must be a key of
     * mHashColors: unboxing a missing entry throws. E.g. 3.0 gives key 3, the color for 3 tints
     * the bar and the bar gets 3 stars.
     */
    private View addRatingCellQualification(ViewGroup viewContainer) {
        View rowView = mInflater.inflate(R.layout.card_cell_detail_rating, null);

        if (User.getParticipantId() == mLead.getFromPerson()) {
            rowView.setOnClickListener(new EditLeadOnClickListener());
        }
        int stringRating = (int) mRating.getValue();
        int intColorRating = mHashColors.get(stringRating);

        String stringRatingQualification = mHashRating.get(stringRating);

        RatingBar ratingBar = (RatingBar) rowView.findViewById(R.id.rating_bar);
        ratingBar.setRating(5.0f);
        ratingBar.getProgressDrawable().setColorFilter(intColorRating, PorterDuff.Mode.SRC_ATOP);
        ratingBar.setNumStars(stringRating);

        TextView ratingTextViewQualification = (TextView) rowView.findViewById(R.id.rating_text_qualification);
        ratingTextViewQualification.setTextColor(ResourceManager.getColor(R.color.rating5));
        ratingTextViewQualification.setText(stringRatingQualification);

        viewContainer.addView(rowView);
        return rowView;
    }

    /**
     * A company name gives a card labelled with the company and valued with the job title.
     * Otherwise a job title alone gives a card with the job label, and with neither field no
     * company card is added.
     */
    private void addCompanyCard() {
        if (!TextUtils.isEmpty(mLead.getCompanyName())) {
            setCompanyEntity();
        } else if (!TextUtils.isEmpty(mLead.getJobTitle())) {
            LinearLayout card1 = addCard(ResourceManager.getString(R.string.section_company));
            addText(card1, ResourceManager.getString(R.string.section_job), mLead.getJobTitle());
        }
    }

    private void setCompanyEntity() {
        // A null job title becomes "" so the cell has a value.
        String jobTitle = "";
        if (mLead.getJobTitle() != null) {
            jobTitle = mLead.getJobTitle();
        }
        LinearLayout card = addCard(ResourceManager.getString(R.string.section_company));
        addText(card, mLead.getCompanyName(), jobTitle);
    }

    /**
     * The card is created lazily: it appears when any contact field is set, or when the lead links
     * to a participant, in which case it may hold only the profile button.
     */
    private void addContactCard() {
        Person linkedPerson = Person.retrieveSimpleData(mLead.getPersonId(), getArguments().getString("eventSlug"));
        LinearLayout card = null;
        if (checkContactCard()) {
            card = addCard(ResourceManager.getString(R.string.section_contact));
            addPhoneView(card, mLead.getPhone());
            addMailView(card, mLead.getEmail());
            addSimpleTextView(card, ResourceManager.getString(R.string.detail_title_city), mLead.getCity());
            addSimpleTextView(card, ResourceManager.getString(R.string.detail_title_state), mLead.getState());
            addSimpleTextView(card, ResourceManager.getString(R.string.detail_title_country), mLead.getCountry());
        }

        // The profile button needs a linked person id and a linked person whose type is exactly
        // "participant".
        if (mLead.getPersonId() != 0 && !TextUtils.isEmpty(linkedPerson.getType()) && linkedPerson.getType().equals("participant")) {
            if (card == null) {
                card = addCard(ResourceManager.getString(R.string.section_contact));
            }
            addButton(card, R.drawable.icon_participant, R.color.list_section_color, ResourceManager.getString(R.string.lead_participant_profile), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NavigationManager.INSTANCE.open(getBaseActivity(), "person", mLead.getPersonId());
                }
            });
        }
    }

    /**
     * True when at least one of the phone, email, city, state or country fields is non-empty.
     */
    private boolean checkContactCard() {
        return !TextUtils.isEmpty(mLead.getPhone()) ||
                !TextUtils.isEmpty(mLead.getEmail()) ||
                !TextUtils.isEmpty(mLead.getCity()) ||
                !TextUtils.isEmpty(mLead.getState()) ||
                !TextUtils.isEmpty(mLead.getCountry());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_detail, menu);
        // Save and share are always hidden. Delete is made visible only for the lead's creator and
        // otherwise keeps the menu resource's setting.
        menu.findItem(R.id.menu_save).setVisible(false);
        menu.findItem(R.id.menu_share).setVisible(false);

        if (User.getParticipantId() == mLead.getFromPerson()) {
            menu.findItem(R.id.menu_delete).setVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_delete) {
            showDeleteDialog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * On "yes" the event is logged and the lead deleted before the screen is popped, then the
     * dialog closes and the keyboard is hidden. "No" only closes and hides the keyboard.
     */
    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(ResourceManager.getString(R.string.lead_delete_title))
                .setMessage(ResourceManager.getString(R.string.lead_delete_message))
                .setPositiveButton(ResourceManager.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Analytics.sendClickEvent(mScreenName, "Delete Lead", mLead.getEntity(), mLead.getId());
                        LeadManager.delete(mLead);
                        getBaseActivity().getSupportFragmentManager().popBackStack();
                        dialog.dismiss();
                        KeyboardResources.hideKeyboard(getBaseActivity());
                    }
                })
                .setNegativeButton(ResourceManager.getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        KeyboardResources.hideKeyboard(getBaseActivity());
                    }
                });
        builder.show();
    }

    @Override
    protected String getPageName() {
        return mScreenName;
    }

    @Override
    protected Entity getEntity() {
        return mLead;
    }

    /**
     * Opens the lead form for this lead's id; it serves both the rating cell and the edit button.
     */
    public class EditLeadOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            LeadFormFragment leadFormFragment = LeadFormFragment.newInstance(mLead.getId());
            getBaseActivity().switchContent(leadFormFragment);
        }
    }

    /**
     * Dialog that reports the profile update as failed; its single button only closes it.
     */
    private void showWaitingUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(ResourceManager.getString(R.string.lead_update_failed_title))
                .setMessage(ResourceManager.getString(R.string.lead_update_failed_description))
                .setCancelable(true)
                .setPositiveButton(ResourceManager.getString(R.string.lead_incomplete_profile_got_it), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    public class UpdateProfileLeadOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            final ProgressDialog progressDialog = ProgressDialog.show(getContext(), "", ResourceManager.getString(R.string.lead_update_profile_loading), true);
            // After 3000 ms, with no other work done in between, the progress dialog closes and
            // the update-failed dialog opens.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                    showWaitingUpdateDialog();

                }
            }, 3000);
        }
    }
}
