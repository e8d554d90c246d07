/*
 * Builds the detail screen for one entry, looked up by id and event slug, and offers actions to
 * delete, report, open a linked screen or answer a poll. onCreate must load mEntry first, because
 * every config step called from onCreateView reads it to decide which views to add, tint or hide.
 * For a poll, the fragment fields and the radio group listener share two option ids: the one last
 * sent and the one currently checked. The send button is enabled only while those two differ.
 * Pressing send records the checked id as sent, which disables the button again.
 */
package net.lanranor.appgrade.entry;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.ZoomImageViewFragment;
import net.lanranor.appgrade.report.ReportDialog;
import net.lanranor.contentmanager.BookmarkManager;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Entity;
import net.lanranor.model.Entry;
import net.lanranor.model.Meta;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.Device;
import net.lanranor.util.DialogUtils;
import net.lanranor.util.InteractionFragment;
import net.lanranor.util.Placeholder;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.ColoredTextView;

/**
 * Detail view for a single Entry; comment, bookmark and hyperlink cards come from the
 * InteractionFragment helpers it calls.
 */
public class EntryDetailFragment extends InteractionFragment {

    /**
     * Argument key for the event slug; the entry id uses the literal key "objectId".
     */
    protected static final String EVENT_SLUG = "eventSlug";
    /**
     * Option id the user has checked in the poll group; it stays 0 until the first check change.
     */
    private int mCurrentPollOptionIdChecked = 0;
    /**
     * Option id last sent, or restored from the user's saved answer; 0 means no answer yet, so any
     * checked option enables sending.
     */
    private int mLastPollOptionIdSent = 0;
    private ColoredTextView mSendPollOptionButton;
    private int mListSectionColor;
    private Entry mEntry;
    /**
     * Stays empty unless the arguments carry the slug key.
     */
    private String eventSlug = "";

    /**
     * Binds the entry to whatever event is current at the moment the fragment is created.
     */
    public static EntryDetailFragment newInstance(long entryId) {
        return newInstance(entryId, AppgradeApplication.getCurrentEventSlug());
    }

    /**
     * Stores the id and slug in the arguments bundle, where onCreate reads them back.
     */
    public static EntryDetailFragment newInstance(long entryId, String eventSlug) {
        EntryDetailFragment fragment = new EntryDetailFragment();
        Bundle args = new Bundle();
        args.putLong("objectId", entryId);
        args.putString(EntryDetailFragment.EVENT_SLUG, eventSlug);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        long entryId = getArguments().getLong("objectId");
        if (getArguments().containsKey(EVENT_SLUG)) {
            this.eventSlug = getArguments().getString(EVENT_SLUG);
        }

        // A nonzero id is the only case that triggers a lookup.
        if (entryId != 0) {
            mEntry = Entry.retrieveData(entryId, this.eventSlug);
        }
        // The screen name passed to getPageName depends on whether the type is "person_post".
        if (isPersonPost()) {
            mScreenName = "Person Post - " + mEntry.getName();
        } else {
            mScreenName = "News Detail - " + mEntry.getName();
        }
        mListSectionColor = AppgradeApplication.listSectionColor;
        mEventLoginDisable = ResourceManager.getFlag("event_login_disable");
        // Poll entries never get the interaction card, even when the resource flag is on.
        mFlagEntryInteractionEnable = ResourceManager.getFlag("entry_interaction_enable")
                                      && !mEntry.getType().equals("poll");
        setEntity(mEntry);
        mEntity = mEntry;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The title is looked up from the entry type plus "_detail", so type "news" reads the
        // string "news_detail".
        getBaseActivity().configureActionBar(ResourceManager.getString(mEntry.getType() + "_detail"));
        setHasOptionsMenu(true);
        mInflater = inflater;
        View entityView = inflater.inflate(R.layout.fragment_entity_interaction_detail, null);
        mLinearLayoutInformation = (LinearLayout) entityView.findViewById(R.id.linearLayoutInformation);

        // The content card is filled first, then the optional cards, which run only while
        // mLinearLayoutInformation is set from the inflated layout.
        configImage();
        configEntryContentCard();
        configIcon();
        // Comments and bookmark counts need both login enabled and the interaction flag; when
        // either is off, the whole actions row is removed instead.
        if (!mEventLoginDisable && mFlagEntryInteractionEnable) {
            configCommentsCard();
        }
        if (!mEventLoginDisable && mFlagEntryInteractionEnable) {
            configBookmarkCount();
        } else {
            mLinearLayoutInformation.findViewById(R.id.actionsLayout).setVisibility(View.GONE);
        }
        configPersonInfo();
        configModifiers();
        addHyperlinksCard(mEntry.getHyperlinks());

        return entityView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_news_detail, menu);
        // Delete is offered to the post's owner or a super user, and Report only for entries the
        // current user does not own.
        if (User.isUserOwner(mEntry.getFromPerson()) || User.hasSuperUserAccess()) {
            menu.findItem(R.id.menu_news_delete).setVisible(true);
        }
        if (!mEntry.belongsToMe()) {
            menu.findItem(R.id.menu_news_report).setVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_news_delete) {
            showDeletePostDialog();
            return true;
        }
        if (id == R.id.menu_news_report) {
            new ReportDialog(getBaseActivity(), mEntry).show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks for confirmation before deleting. On "yes" it shows a non-cancelable progress dialog
     * stored in mDialog and requests deletion of a one-item id list. The progress dialog is not
     * dismissed in this method.
     */
    private void showDeletePostDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder
                .setTitle(ResourceManager.getString(R.string.timeline_delete_post))
                .setMessage(ResourceManager.getString(R.string.timeline_delete_confirm))
                .setPositiveButton(ResourceManager.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mDialog = ProgressDialog.show(getActivity(), "", ResourceManager.getString(R.string.timeline_deleting_post), true);
                        mDialog.show();
                        List<Long> entryIds = new ArrayList<>();
                        entryIds.add(mEntry.getId());
                        RequestsManager.deleteEntry(entryIds);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(ResourceManager.getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * Runs only when the entry has an image URL; otherwise the image view keeps its layout state.
     * The image is cached in memory and on disk, with placeholders while loading and on failure.
     */
    private void configImage() {
        ImageView imageView = (ImageView) mLinearLayoutInformation.findViewById(R.id.imageViewTop);
        final String url = mEntry.getImage();
        if (!TextUtils.isEmpty(url)) {
            setBannerImageSizeProportion(imageView);
            imageView.setVisibility(View.VISIBLE);
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(Placeholder.loadingThumbnailImage())
                    .showImageForEmptyUri(Placeholder.emptyThumbnailImage())
                    .showImageOnFail(Placeholder.emptyThumbnailImage())
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
            ImageLoader.getInstance().displayImage(url, imageView, options, new SimpleImageLoadingListener() {

                // If loading fails while the fragment is visible, the zoom click listener is
                // removed, so the user cannot open a zoom of an image that never loaded.
                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    if (isVisible() && view != null) {
                        view.setOnClickListener(null);
                    }
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    if (isVisible() && view != null) {
                        view.setOnClickListener(null);
                    }
                }
            });

            // Tapping the banner opens the same URL in the zoom screen.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getBaseActivity().switchContent(ZoomImageViewFragment.newInstance(url));
                }
            });
        }
    }

    /**
     * Sets the banner height equal to the window width. requestLayout is needed so the new height
     * takes effect on the next layout pass.
     */
    private void setBannerImageSizeProportion(ImageView detailImageView) {
        final int newContentHeight = Device.getWindowWidth();
        ViewGroup.LayoutParams layoutParams = detailImageView.getLayoutParams();
        layoutParams.height = newContentHeight;
        detailImageView.requestLayout();
    }

    /**
     * Order matters inside the card: the text content first, then the poll rows and send button,
     * then the mode link cell.
     */
    private void configEntryContentCard() {
        LinearLayout card = (LinearLayout) mLinearLayoutInformation.findViewById(R.id.card_content);
        configContentCard();
        configPollContentCard(card);
        configModeLink(card);
    }

    /**
     * Chooses a link cell by mode. For entity modes, a numeric link is an entity id, so "42" shows
     * the cell for entity 42. Any other link is treated as a list type that opens the mode's list
     * screen. An empty or null mode adds nothing, and an unknown mode also adds nothing.
     */
    private void configModeLink(LinearLayout card) {

        if (!TextUtils.isEmpty(mEntry.getMode())) {
            switch(mEntry.getMode()) {
                case "company":
                case "person":
                case "product":
                case "webview":
                case "floorplan":
                case "subevent":
                case "place":
                case "ongoing": {
                    if (isId(mEntry.getLink())) {
                        addEntityCell(card, Entity.getDataByEntityNameAndEntityId(mEntry.getMode(), Long.valueOf(mEntry.getLink()),
                            mEntry.getEventSlug()));
                    } else {
                        final String type = mEntry.getLink();
                        // Floorplan links get their own description; every other list link uses
                        // the generic list text.
                        String description = ResourceManager
                                .getString(mEntry.getMode().equals("floorplan") ? R.string.description_floorplan : R.string.description_list);
                        addCell(card, ResourceManager.getTitle(type), description, type, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Each link click is logged with the mode and link type before
                                // navigation, so analytics sees, for example, "place lobby".
                                Analytics.sendClickEvent(EntryDetailFragment.this.mModuleType,
                                        mEntry.getMode() + " " + type,
                                        mEntry.getEntity(),
                                        mEntry.getId());
                                NavigationManager.INSTANCE.open(getBaseActivity(), mEntry.getMode(), type);
                            }
                        });
                    }
                    break;
                }
                // Question links always open a list; the link is never treated as an entity id.
                case "question": {
                    final String type = mEntry.getLink();
                    String description = ResourceManager.getString(R.string.cell_session_list);
                    addCell(card, ResourceManager.getTitle(type), description, type, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Analytics.sendClickEvent(EntryDetailFragment.this.mModuleType,
                                    mEntry.getMode() + " " + type,
                                    mEntry.getEntity(),
                                    mEntry.getId());
                            NavigationManager.INSTANCE.open(getBaseActivity(), mEntry.getMode(), type);
                        }
                    });
                    break;
                }
                case "question:ongoing": {
                    // The link is parsed directly as an ongoing-entity id, so this mode requires a
                    // numeric link.
                    Entity entity = Entity.getDataByEntityNameAndEntityId("ongoing", Long.valueOf(mEntry.getLink()), mEntry.getEventSlug());
                    addCell(card, "", entity.getName(),
                            entity.getType(), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Analytics.sendClickEvent(EntryDetailFragment.this.mModuleType,
                                            mEntry.getMode() + " " + mEntry.getLink(),
                                            mEntry.getEntity(),
                                            mEntry.getId());
                                    NavigationManager.INSTANCE.open(getBaseActivity(), mEntry.getMode(), mEntry.getLink());
                                }
                            });
                    break;
                }
                // A URL cell is added only for a non-empty link.
                case "url": {
                    if (!TextUtils.isEmpty(mEntry.getLink())) {
                        addWebsiteView(card);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Only "poll" entries get option rows and a send button. The saved "poll_answer" bookmark,
     * which may be null, holds the previously chosen option id.
     */
    private void configPollContentCard(LinearLayout card) {
        if (mEntry.getType().equals("poll")) {
            Bookmark pollBookmark = (Bookmark) mEntry.getBookmarks().get("poll_answer");
            createPollOptionRows(card, pollBookmark);
            View button = addButton(card, R.drawable.icon_send, R.color.list_section_color,
                ResourceManager.getString(R.string.entry_poll_button_send), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A signed-out user gets the login dialog, and nothing is recorded or
                        // sent.
                        if (User.isLoggedIn()) {
                            // The checked id becomes the last sent id and the button is disabled.
                            // Re-checking that same option keeps it disabled, while choosing
                            // another enables it through the listener.
                            mLastPollOptionIdSent = mCurrentPollOptionIdChecked;
                            mSendPollOptionButton.setEnabled(false);
                            BookmarkManager.saveActionAsync(mEntry, "poll_answer", "", mCurrentPollOptionIdChecked, 1);
                            Toast.makeText(getActivity(), ResourceManager.getString(R.string.entry_poll_saved), Toast.LENGTH_LONG).show();
                        } else {
                            DialogUtils.showLoginDialog(getBaseActivity());
                        }
                    }
                });
            mSendPollOptionButton = ((ColoredTextView) button.findViewById(net.lanranor.condenast.R.id.text_send_button));
            // The button starts disabled; only a check change to an option other than the last
            // sent one enables it.
            mSendPollOptionButton.setEnabled(false);
        }
    }

    /**
     * Each option's name must look like "poll_option_N", and N becomes both the option id and the
     * radio button's view id. For example, "poll_option_3" gives id 3, so the listener's checkedId
     * is the option id itself. A name whose remainder is not an integer makes parseInt throw.
     */
    private void createPollOptionRows(LinearLayout card, Bookmark pollBookmark) {
        List<Meta> pollOptions = Entry.retrievePollOptionsByEntryId(mEntry.getId());

        RadioGroup radioButtonGroup = new RadioGroup(getContext());

        ArrayList<Integer> pollsIds = new ArrayList<>();
        for (Meta option : pollOptions) {
            int id = Integer.parseInt(option.getName().replace("poll_option_", ""));
            RadioButton radioButton = new RadioButton(getContext());
            radioButton.setId(id);
            radioButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            radioButton.setPadding(
                    (int) getContext().getResources().getDimension(R.dimen.margin_size_small),
                    (int) getContext().getResources().getDimension(R.dimen.margin_size_small),
                    (int) getContext().getResources().getDimension(R.dimen.margin_size_small),
                    (int) getContext().getResources().getDimension(R.dimen.margin_size_small)
            );
            radioButton.setText(option.getInfo());
            radioButton.setTypeface(Typeface.DEFAULT);
            // Button tinting needs API 21 or later; older devices keep the default radio colour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                radioButton.setButtonTintList(ColorStateList.valueOf(ResourceManager.getColor(R.color.list_section_color)));
            }
            // The saved answer is shown checked and bold only for a logged-in user. This also
            // seeds mLastPollOptionIdSent, so re-sending the same answer stays disabled.
            if (User.isLoggedIn() && pollBookmark != null && pollBookmark.getValue() == id) {
                radioButton.setChecked(true);
                radioButton.setTypeface(Typeface.DEFAULT_BOLD);
                mLastPollOptionIdSent = id;
            }
            // pollsIds is kept in the same order as the group's children, so indexOf(id) gives the
            // child index.
            pollsIds.add(id);
            radioButtonGroup.addView(radioButton);
        }

        radioButtonGroup.setPadding((int) getContext().getResources().getDimension(R.dimen.margin_size_large),
                (int) getContext().getResources().getDimension(R.dimen.margin_size_medium), (int) getContext().getResources().getDimension(R.dimen.margin_size_medium), 0);

        // The listener is attached after the loop, so the setChecked call above does not trigger
        // it.
        radioButtonGroup.setOnCheckedChangeListener(new RadioButtonOnClickListener(pollsIds, radioButtonGroup));

        card.addView(radioButtonGroup);
    }

    /**
     * Only twitter, instagram and facebook entries get an icon, named "icon_" plus the type and
     * tinted with one colour. For other types the icon view keeps its layout state.
     */
    private void configIcon() {
        ImageView entityIcon = (ImageView) mLinearLayoutInformation.findViewById(R.id.icon);
        switch (mEntry.getType()) {
            case "twitter":
            case "instagram":
            case "facebook":
                Drawable drawable = getResources().getDrawable(
                        ResourceManager.getDrawableIdByName("icon_" + mEntry.getType())
                );
                entityIcon.setColorFilter(new PorterDuffColorFilter(
                        getResources().getColor(R.color.past_event_confirmed), PorterDuff.Mode.SRC_ATOP));
                entityIcon.setImageDrawable(drawable);
                entityIcon.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Returns true for any string Long.valueOf accepts, such as "42" or "-7", and false otherwise.
     * A null or non-numeric link throws inside the try and so returns false.
     */
    private boolean isId(String linkRef) {
        try {
            Long.valueOf(linkRef);
            return true;
        } catch(Exception e) {
            return false;
        }
    }

    private boolean isPersonPost() {
        return mEntry.getType().equals("person_post");
    }

    /**
     * News-like and poll entries show the title in the list section colour and let it wrap over
     * several lines.
     */
    private void configModifiers() {
        switch (mEntry.getType()) {
            case "news":
            case "featured":
            case "rss":
            case "poll":
                TextView title = (TextView) mLinearLayoutInformation.findViewById(R.id.text1);
                title.setTextColor(mListSectionColor);
                title.setSingleLine(false);
                break;
        }
    }

    private void addWebsiteView(ViewGroup card) {
        if (!mEntry.getLink().startsWith("http://") && !mEntry.getLink().startsWith("https://"))
            mEntry.setLink("http://" + mEntry.getLink());
        addWebsiteView(card, mEntry.getLink(), mEntry);
    }

    @Override
    protected String getPageName() {
        return mScreenName;
    }

    @Override
    protected Entity getEntity() {
        return mEntry;
    }

    /**
     * Keeps the poll's send button state and bold styling in step with the checked option. It
     * tracks child indices, not option ids, so it can address the buttons inside the group.
     */
    private class RadioButtonOnClickListener implements RadioGroup.OnCheckedChangeListener {

        ArrayList<Integer> mPollsIds;
        RadioGroup mRadioButtonGroup;
        int radioCurrentCheckedIndex = -1;
        int radioLastCheckedIndex = -1;

        public RadioButtonOnClickListener(ArrayList<Integer> pollsIds, RadioGroup radioButtonGroup) {
            mPollsIds = pollsIds;
            mRadioButtonGroup = radioButtonGroup;
        }

        /**
         * For example, take ids [4, 7, 9] with 7 restored as the saved answer. Checking 9 first
         * takes the branch with no previous index and a sent id above 0, so index 1 is unbolded
         * and index 2 bolded. Checking 4 next unbolds index 2 and bolds index 0. With no saved
         * answer, the first check only bolds the new row.
         */
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // indexOf returns -1 for an id that is not in the list; each id added here is both a
            // button's view id and a list entry.
            radioCurrentCheckedIndex = mPollsIds.indexOf(checkedId);
            mCurrentPollOptionIdChecked = checkedId;
            // Sending is allowed only when the selection differs from the last sent answer.
            if (checkedId != mLastPollOptionIdSent) {
                mSendPollOptionButton.setEnabled(true);
            } else {
                mSendPollOptionButton.setEnabled(false);
            }
            // Only the currently checked option is shown in bold
            if (radioLastCheckedIndex >= 0 && radioCurrentCheckedIndex != radioLastCheckedIndex) {
                ((RadioButton)mRadioButtonGroup.getChildAt(radioLastCheckedIndex)).setTypeface(Typeface.DEFAULT);
                ((RadioButton)mRadioButtonGroup.getChildAt(radioCurrentCheckedIndex)).setTypeface(Typeface.DEFAULT_BOLD);
            } else if (radioLastCheckedIndex < 0 && mLastPollOptionIdSent > 0) {
                ((RadioButton)mRadioButtonGroup.getChildAt(mPollsIds.indexOf(mLastPollOptionIdSent))).setTypeface(Typeface.DEFAULT);
                ((RadioButton)mRadioButtonGroup.getChildAt(radioCurrentCheckedIndex)).setTypeface(Typeface.DEFAULT_BOLD);
            } else if (radioLastCheckedIndex < 0 && mLastPollOptionIdSent == 0) {
                ((RadioButton)mRadioButtonGroup.getChildAt(radioCurrentCheckedIndex)).setTypeface(Typeface.DEFAULT_BOLD);
            }
            // Remembers this index so the next change knows which row to unbold.
            radioLastCheckedIndex = radioCurrentCheckedIndex;
        }
    }
}
