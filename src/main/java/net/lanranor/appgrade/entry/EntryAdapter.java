/*
 * Feeds a list view with entry cards built from a list of Entry objects and with recommendation
 * cards from a position-keyed map, shown at fixed row positions. getView asks isRecommendation
 * whether a row is a recommendation slot. It then recycles or inflates a view and hands binding to
 * EntryViewHolder or RecommendationViewHolder, which live in the view tags. Recycling relies on
 * the tag's mType and mPremium matching the row, because each bind step only resets the views its
 * type touches. Like taps update the Entry in memory, the database and BookmarkManager, and
 * updateCount and updateData let callers push in new counts or a new data set.
 */
package net.lanranor.appgrade.entry;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.contentmanager.BookmarkManager;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.BaseActivity;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Entity;
import net.lanranor.model.Entry;
import net.lanranor.model.OnGoing;
import net.lanranor.model.Person;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.BitmapUtils;
import net.lanranor.util.Device;
import net.lanranor.util.DialogUtils;
import net.lanranor.util.LinkUtils;
import net.lanranor.util.Placeholder;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.ColoredImageView;
import net.lanranor.views.ColoredTextView;

public class EntryAdapter extends BaseAdapter {

    /**
     * Both colours are copied once from AppgradeApplication at construction, so later changes to
     * those statics do not reach existing cards.
     */
    private final int mDisabledColor;
    private final int mListSectionColor;
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private final BaseActivity mBaseActivity;
    private String mEntryType;
    private List<Entry> mEntries;
    /**
     * Keyed by list position, not by recommendation order: the card at row 10 reads key 10.
     */
    private HashMap<Integer, Entity> mRecommendations;
    private final DisplayImageOptions optionLoadingPhotoImage;
    private final DisplayImageOptions optionLoadingThumbnailImage;
    private final SimpleDateFormat mDateFormat;
    private final boolean mFlagEntryInteractionEnable;
    private final boolean mEventLoginDisable;
    private final String mStringLoginRequiredTitle;
    private final String mStringLoginRequiredDescription;
    private final String mStringCancel;
    private final String mStringLoginTitle;
    /**
     * Parsed from a string resource; a non-numeric value throws NumberFormatException in the
     * constructor, and zero would make the modulo in isRecommendation throw ArithmeticException.
     */
    private final int mEntryRecommendationInterval;
    private final String mEntryRecommendationTitle;
    private final String mEntryRecommendationAll;
    private SimpleDateFormat mDayFormatter;
    private SimpleDateFormat mHourFormatter;
    private boolean isLimited = false;
    private static final int MAX_TEXT_LENGTH = 200;
    /**
     * Shared by every LikeClickListener of this adapter, so the one-second debounce spans all
     * rows, not just one button.
     */
    private long mLastClickTime = 0;
    /**
     * Caches detail icon resource ids by entity type, so ResourceManager.getDetailIcon is asked
     * once per type.
     */
    private HashMap<String, Integer> mDrawableIcon = new HashMap<>();
    /**
     * Each like toggle appends the entry id here and nothing in this class removes it, so an entry
     * toggled twice appears twice.
     */
    public List<Long> mIdIgnoreUpdateBroadcastList = new ArrayList<>();

    /**
     * Base tag type read by the recycling checks; mType is the entry type or "recommendation", and
     * mPremium is the premium value the layout was chosen for.
     */
    private class ViewHolder {
        public String mType;
        public int mPremium;
    }

    public EntryAdapter(Context context, BaseActivity baseActivity, List<Entry> entries, HashMap<Integer, Entity> recommendations, String entryType) {
        mContext = context;
        mBaseActivity = baseActivity;
        mEntryType = entryType;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Day and hour formatters are used only by setOnGoingDate for recommendation cards.
        mDayFormatter = new SimpleDateFormat(ResourceManager.getString(R.string.date_format), Locale.getDefault());
        mHourFormatter = new SimpleDateFormat(ResourceManager.getString(R.string.time_format), Locale.getDefault());

        mEntries = entries;
        mRecommendations = recommendations;
        mListSectionColor = AppgradeApplication.listSectionColor;
        mDisabledColor = AppgradeApplication.disabledColor;
        // The empty-URI image set here is what appears when setPersonInfo passes a null URL; both
        // option sets cache in memory and on disk.
        optionLoadingPhotoImage = new DisplayImageOptions.Builder()
                .showImageOnLoading(Placeholder.loadingPersonImage())
                .showImageOnFail(Placeholder.emptyPersonImage())
                .showImageForEmptyUri(Placeholder.emptyPersonImage())
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        optionLoadingThumbnailImage = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(Placeholder.emptyThumbnailImage())
                .showImageOnFail(Placeholder.emptyThumbnailImage())
                .showImageOnLoading(Placeholder.loadingThumbnailImage())
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        mDateFormat = new SimpleDateFormat(ResourceManager.getString(R.string.date_format_complete), Locale.getDefault());
        // Flags and strings are read once here, so a change to them only takes effect in a new
        // adapter.
        mFlagEntryInteractionEnable = ResourceManager.getFlag("entry_interaction_enable");
        mEventLoginDisable = ResourceManager.getFlag("event_login_disable");
        mStringLoginRequiredTitle = ResourceManager.getString(R.string.login_required_title);
        mStringLoginRequiredDescription = ResourceManager.getString(R.string.login_required_description);
        mStringLoginTitle = ResourceManager.getString(R.string.login_access_title);
        mStringCancel = ResourceManager.getString(R.string.cancel);
        mEntryRecommendationInterval = Integer.parseInt(ResourceManager.getString(R.string.entry_recommendation_interval));
        mEntryRecommendationTitle = ResourceManager.getString(R.string.entry_recommendation_title);
        mEntryRecommendationAll = ResourceManager.getString(R.string.entry_recommendation_all);
    }

    @Override
    public int getCount() {
        // Counts entries only; recommendation slots are not added to the total, so a
        // recommendation row takes an index that also exists in mEntries.
        return mEntries.size();
    }

    @Override
    public Entry getItem(int position) {
        return mEntries.get(position);
    }

    @Override
    public long getItemId(int position) {

        // A null entry yields id 0 instead of failing on getId.
        if (mEntries.get(position) == null) {
            return 0;
        }

        return mEntries.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return isRecommendation(position)
                ? createRecommendationCard(position, convertView, parent)
                : createEntryCard(position, convertView, parent);
    }

    private View createEntryCard(int position, View convertView, ViewGroup parent) {

        EntryViewHolder entryViewHolder;
        Entry entry = mEntries.get(position);
        String type = entry.getType();
        int premium = entry.getPremium();

        // Inflates a fresh view when there is nothing to reuse, when the recycled card was built
        // for another type, or when it is an entry card built for another premium value. Because
        // && binds tighter than ||, the premium test only applies to non-recommendation tags. A
        // recommendation tag's mType is "recommendation", so it fails the type check for the card
        // types handled here.
        if (convertView == null || !((ViewHolder) convertView.getTag()).mType.equals(type) || !isRecommendationCard(convertView) && ((ViewHolder) convertView.getTag()).mPremium != premium) {
            convertView = mLayoutInflater.inflate(getCardLayout(type, premium), parent, false);
            entryViewHolder = new EntryViewHolder(convertView, type, premium);
            // Later recycling checks read this tag. The row also blocks focus for its descendants,
            // so clickable children such as the like button do not take focus from the list row.
            convertView.setTag(entryViewHolder);
            ((ViewGroup) convertView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        } else {
            entryViewHolder = ((EntryViewHolder) convertView.getTag());
        }

        // Binding runs on new and recycled views alike, so every bind step must overwrite what an
        // earlier entry of the same type left behind.
        entryViewHolder.bindViewHolder(entry);

        return convertView;
    }

    /**
     * Social, news, post and poll types use the premium layout when premium is nonzero, featured
     * always does, person_post has its own layout, and anything else gets the normal layout. For
     * example ("twitter", 0) gives cell_feed_normal and ("twitter", 2) gives cell_feed_premium.
     */
    private int getCardLayout(String type, int premium) {
        switch (type) {
            case "person_post":
                return R.layout.cell_feed_person_post;
            case "push":
            case "facebook":
            case "instagram":
            case "twitter":
            case "news":
            case "rss":
            case "short_post":
            case "poll":
                return premium == 0 ? R.layout.cell_feed_normal : R.layout.cell_feed_premium;
            case "featured":
                return R.layout.cell_feed_premium;
            default:
                return R.layout.cell_feed_normal;
        }
    }

    private View createRecommendationCard(int position, View convertView, ViewGroup parent) {

        RecommendationViewHolder viewHolder;

        // Any recycled recommendation view fits, since all of them share one layout.
        if (convertView == null || !isRecommendationCard(convertView)) {
            convertView = mLayoutInflater.inflate(R.layout.cell_feed_recommendation, parent, false);
            viewHolder = new RecommendationViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (RecommendationViewHolder) convertView.getTag();
        }

        // The map is read with the row index as its key, matching how mRecommendations is keyed.
        viewHolder.bindViewHolder(mRecommendations.get(position));

        return convertView;
    }

    private boolean isRecommendationCard(View convertView) {
        // Relies on every view made by this adapter carrying a ViewHolder tag.
        return ((ViewHolder) convertView.getTag()).mType.equals("recommendation");
    }

    // A recommendation card takes every mEntryRecommendationInterval-th position while recommendations remain.
    private boolean isRecommendation(int position) {
        // With an interval of 5 and two recommendations, rows 5 and 10 qualify (5/5=1 and 10/5=2,
        // both <= 2), row 15 does not (3 > 2), and row 0 is excluded outright.
        return position != 0 && position % mEntryRecommendationInterval == 0 && position / mEntryRecommendationInterval <= mRecommendations.size();
    }

    /**
     * Holds the views of one entry card; several fields come from ids that only some layouts
     * contain, which is why later steps null-check them.
     */
    private class EntryViewHolder extends ViewHolder {
        public ImageView personImage;
        public TextView textViewPerson;
        public TextView textViewName;
        public TextView textViewDate;
        public ImageView imageView;
        public ImageView gradientView;
        public TextView textViewInfo;
        public LinearLayout likeAndCommentLayout;
        public ImageView icon;
        public LinearLayout textBox;
        public LinearLayout actionsLayout;
        public View cardView;
        public ColoredTextView textViewLikeCount;
        public TextView textViewCommentCount;
        public ColoredTextView textViewPollButtonAnswer;
        public ImageView imageViewComment;
        public ColoredImageView imageViewLike;
        private final LinearLayout textContentLayout;

        public EntryViewHolder(View convertView, String type, int premium) {
            mType = type;
            mPremium = premium;
            // findViewById returns null for any id the inflated layout lacks.
            textViewName = (TextView) convertView.findViewById(R.id.text1);
            textViewInfo = (TextView) convertView.findViewById(R.id.text2);
            textViewDate = (TextView) convertView.findViewById(R.id.date);
            likeAndCommentLayout = (LinearLayout) convertView.findViewById(R.id.like_and_comment_layout);
            textBox = (LinearLayout) convertView.findViewById(R.id.textBox);
            imageView = (ImageView) convertView.findViewById(R.id.imageView);
            gradientView = (ImageView) convertView.findViewById(R.id.gradientView);            
            textViewPerson = (TextView) convertView.findViewById(R.id.personName);
            textViewLikeCount = (ColoredTextView) convertView.findViewById(R.id.like_count);
            textViewPollButtonAnswer = (ColoredTextView) convertView.findViewById(R.id.poll_answer_button);
            imageViewLike = (ColoredImageView) convertView.findViewById(R.id.like_button);
            textViewCommentCount = (TextView) convertView.findViewById(R.id.comment_count);
            imageViewComment = (ImageView) convertView.findViewById(R.id.comment_button);
            personImage = (ImageView) convertView.findViewById(R.id.person_image);
            icon = (ImageView) convertView.findViewById(R.id.icon);
            actionsLayout = (LinearLayout) convertView.findViewById(R.id.actionsLayout);
            textContentLayout = (LinearLayout) convertView.findViewById(R.id.text_content);

            cardView = convertView.findViewById(R.id.card_view);
        }

        public void bindViewHolder(Entry entry) {

            // Only the listed types are drawn; any other type hides the whole card instead of
            // showing content left over from a previous bind.
            switch (entry.getType()) {
                case "push":
                case "facebook":
                case "instagram":
                case "twitter":
                case "news":
                case "rss":
                case "short_post":
                case "featured":
                case "person_post":
                case "poll":
                    cardView.setVisibility(View.VISIBLE);
                    setContent(entry);
                    setImage(entry);
                    setBookmarkCount(entry);
                    setPersonInfo(entry);
                    setIcon(entry);
                    setModifiers(entry);
                    // Must run after setBookmarkCount: for polls that step hides actionsLayout,
                    // and this one makes it visible again to hold the answer button while hiding
                    // the like and comment row.
                    setPollAnswerButton(entry);
                    break;
                default:
                    cardView.setVisibility(View.GONE);
                    break;
            }
        }

        private void setPollAnswerButton(Entry entry) {
            if(entry.getType().equals("poll")){
                actionsLayout.setVisibility(View.VISIBLE);
                likeAndCommentLayout.setVisibility(View.GONE);
                textViewPollButtonAnswer.setVisibility(View.VISIBLE);
                textViewPollButtonAnswer.setText(ResourceManager.getString(R.string.entry_poll_button_answer));
            } else {
                // likeAndCommentLayout is not restored here; this works because a poll view is
                // only recycled for another poll.
                textViewPollButtonAnswer.setVisibility(View.GONE);
            }
        }

        private void setImage(Entry entry) {

            // With no image, the picture is hidden, and for person posts so are the gradient and
            // the white name colour, which is used only while an image sits behind the name.
            if (TextUtils.isEmpty(entry.getImage())) {
                if (entry.getType().equals("person_post")) {
                    gradientView.setVisibility(View.GONE);
                    textViewPerson.setTextColor(mListSectionColor);
                }
                imageView.setVisibility(View.GONE);
            } else {

                if (entry.getType().equals("person_post")) {
                    gradientView.setVisibility(View.VISIBLE);
                    textViewPerson.setTextColor(mContext.getResources().getColor(android.R.color.white));
                }

                // Square sizing applies to premium cards other than short posts and to every
                // person post. mPremium is the holder's value, which matches the entry because
                // recycling checks premium. Other cards keep the height from their layout.
                if ((!entry.getType().equals("short_post") && mPremium == 1) || entry.getType().equals("person_post")) {
                    setSquarePostImage();
                }

                imageView.setVisibility(View.VISIBLE);
                // The loader shows the loading thumbnail until the image arrives and the empty
                // thumbnail if loading fails.
                ImageLoader.getInstance().displayImage(entry.getImage(),
                        imageView, optionLoadingThumbnailImage);
            }
        }

        private void setSquarePostImage() {
            int windowWidth = Device.getWindowWidth();

            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            // Height equals the window width minus horizontal padding on both sides: a 1080 px
            // window with 48 px padding gives 984 px. The params object is edited in place, so
            // requestLayout is what makes the new height take effect.
            layoutParams.height = windowWidth - (int) mContext.getResources().getDimension(R.dimen.home_paddingHorizontal) * 2;
            imageView.requestLayout();
        }

        private void setModifiers(Entry entry) {
            // Sets the section colour only for these types and resets nothing for the others; this
            // holds because a recycled view is only rebound to an entry of the same type.
            switch (entry.getType()) {
                case "featured":
                case "news":
                case "rss":
                case "poll":
                    textViewName.setTextColor(mListSectionColor);
                    break;

            }
        }

        private void setIcon(Entry entry) {
            switch (entry.getType()) {
                case "instagram":
                case "facebook":
                case "twitter":
                    // The drawable name is built from the type, so icon_instagram, icon_facebook
                    // and icon_twitter must exist. SRC_ATOP tinting keeps the icon's shape and
                    // paints it in the disabled colour.
                    Drawable draw = mContext.getResources().getDrawable(ResourceManager.getDrawableIdByName("icon_" + entry.getType()));
                    draw.setColorFilter(new PorterDuffColorFilter(mDisabledColor, PorterDuff.Mode.SRC_ATOP));
                    icon.setImageDrawable(draw);
                    icon.setVisibility(View.VISIBLE);
                    break;
                default:
                    // Layouts without an icon view leave this field null.
                    if(icon != null) {
                        icon.setVisibility(View.GONE);
                    }
                    break;
            }

        }

        private void setPersonInfo(Entry entry) {
            // Person info is bound only for person_post entries with a nonzero sender; a
            // person_post without one has the name, photo and click listener cleared.
            if (entry.getType().equals("person_post") && entry.getFromPerson() != 0) {
                Person person = entry.getPerson();
                textViewPerson.setText(person.getName());

                ImageLoader.getInstance().displayImage(person.getPhoto(), personImage, optionLoadingPhotoImage);
                personImage.setOnClickListener(new PersonClickListener(entry.getFromPerson()));
            } else if (entry.getType().equals("person_post")) {
                textViewPerson.setText(null);
                // A null URI makes the loader show the empty person image that
                // showImageForEmptyUri set up.
                ImageLoader.getInstance().displayImage(null, personImage, optionLoadingPhotoImage);
                personImage.setOnClickListener(null);
            }
        }

        private void setBookmarkCount(Entry entry) {

            // The interaction row is hidden when login events are off, entry interaction is
            // disabled by flag, or the entry is a short post or poll; polls get the row back from
            // setPollAnswerButton.
            if (mEventLoginDisable || !mFlagEntryInteractionEnable || entry.getType().equals("short_post") || entry.getType().equals("poll")) {

                if (actionsLayout != null) {
                    actionsLayout.setVisibility(View.GONE);
                }

            } else {

                if (textViewLikeCount != null) {
                    textViewLikeCount.setText(String.valueOf(entry.getLikes()));
                    int likeIcon = isLiked(entry) ? R.drawable.icon_like_on : R.drawable.icon_like_off;
                    imageViewLike.setImageResource(likeIcon);
                    // A new listener is made on each bind and captures this entry and count view,
                    // so a recycled row never acts on the entry it showed before.
                    imageViewLike.setOnClickListener(new LikeClickListener(entry, textViewLikeCount));
                }

                if (textViewCommentCount != null) {
                    textViewCommentCount.setText(String.valueOf(entry.getComments()));
                    // The comment icon is tinted with the disabled colour; the comment count is
                    // shown but has no click handler here.
                    BitmapUtils.applyColor(imageViewComment, mDisabledColor);
                }
            }
        }

        private void setContent(Entry entry) {
            if (textViewName != null) {
                // An empty or null name hides the title view entirely.
                if (TextUtils.isEmpty(entry.getName())) {
                    textViewName.setVisibility(View.GONE);
                } else {

                    String entryType = entry.getType();

                    // Long-form types may wrap, and all others are forced to one line; both
                    // branches set the value, so a recycled view never keeps the other setting.
                    if (entryType.equals("news") || entryType.equals("rss") || entryType.equals("featured")) {
                        textViewName.setSingleLine(false);
                    } else {
                        textViewName.setSingleLine(true);
                    }

                    textViewName.setVisibility(View.VISIBLE);
                    textViewName.setText(entry.getName());
                }
            }

            if (textViewInfo != null) {
                if (TextUtils.isEmpty(entry.getInfo())) {
                    textViewInfo.setVisibility(View.GONE);
                } else {
                    String text = entry.getInfo();

                    // When isLimited is set, text longer than MAX_TEXT_LENGTH is cut to its first
                    // 200 characters before links are made clickable; a 350-character text becomes
                    // 200.
                    if (isLimited && text.length() > MAX_TEXT_LENGTH) {
                        text = text.substring(0, MAX_TEXT_LENGTH);
                    }

                    textViewInfo.setVisibility(View.VISIBLE);
                    textViewInfo.setText(LinkUtils.Companion.withClickableLinks(text));
                    textViewInfo.setLinkTextColor(AppgradeApplication.listSectionColor);
                    // LinkMovementMethod is what makes the clickable spans respond to taps;
                    // without it the links would only look like links.
                    textViewInfo.setMovementMethod(LinkMovementMethod.getInstance());
                }
            }

            if (textViewDate != null) {
                // Short posts hide both the date and the whole text content block.
                if (entry.getType().equals("short_post")) {
                    textViewDate.setVisibility(View.GONE);
                    textContentLayout.setVisibility(View.GONE);
                } else {
                    // A zero pubDate or a poll hides only the date; the text block stays visible
                    // in both cases.
                    if (entry.getPubDate() != 0 && !entry.getType().equals("poll")) {
                        textContentLayout.setVisibility(View.VISIBLE);
                        // pubDate is in seconds. Multiplying by the long literal 1000L gives
                        // milliseconds in long arithmetic, so 1,500 s becomes 1,500,000 ms, which
                        // DateFormat.format accepts as a Number.
                        String formattedDate = mDateFormat.format(entry.getPubDate() * 1000L);
                        textViewDate.setVisibility(View.VISIBLE);
                        textViewDate.setText(formattedDate);
                    } else {
                        textContentLayout.setVisibility(View.VISIBLE);
                        textViewDate.setVisibility(View.GONE);
                    }
                }
            }
        }

        /**
         * Takes an Entity, so an Entry is passed in as its supertype; an entry with no "like"
         * bookmark, or one whose active value is not 1, counts as not liked.
         */
        private boolean isLiked(Entity entity) {
            Bookmark bookmark;
            boolean isLiked = false;

            if ((bookmark = entity.getBookmarks().get("like")) != null) {
                if (bookmark.getActive() == 1) {
                    isLiked = true;
                }
            }
            return isLiked;
        }

        private class PersonClickListener implements View.OnClickListener {
            private final long mParticipantId;

            /**
             * Takes a boxed Long, which is unboxed into the field when the listener is built.
             */
            public PersonClickListener(Long participantId) {
                mParticipantId = participantId;
            }

            @Override
            public void onClick(View view) {
                // Opens the person destination for the id captured at bind time.
                NavigationManager.INSTANCE.open(mBaseActivity, "person", mParticipantId);
            }
        }

        private class LikeClickListener implements View.OnClickListener {

            private final Entry mEntry;
            private ColoredTextView mTextViewLikeCount;

            public LikeClickListener(Entry entry, TextView textViewLikeCount) {
                mEntry = entry;
                mTextViewLikeCount = (ColoredTextView) textViewLikeCount;
            }

            @Override
            public void onClick(View view) {

                // A tap within 1000 ms of the last accepted tap is dropped: after a tap at 5000
                // ms, one at 5600 ms is ignored and one at 6100 ms goes through.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }

                // The time is stored before the login check, so a tap that only opens the login
                // dialog also starts the one-second window.
                mLastClickTime = SystemClock.elapsedRealtime();

                if (!User.isLoggedIn()) {
                    DialogUtils.showLoginDialog(mBaseActivity);
                } else {
                    setLike((ColoredImageView) view, mTextViewLikeCount, mEntry);
                }
            }

            private void setLike(ColoredImageView view, ColoredTextView textViewLikeCount, Entry entry) {

                // isLiked here is the new state, the opposite of what the entry's bookmarks say
                // now, and active is its 1 or 0 form for the save.
                boolean isLiked = !isLiked(entry);
                int active = isLiked ? 1 : 0;

                // The id is recorded before the asynchronous save starts.
                mIdIgnoreUpdateBroadcastList.add(entry.getId());
                BookmarkManager.saveActionAsync(entry, "like", active);

                Analytics.sendLikeEvent(entry.getType(), entry.getEntity(), entry.getId(), isLiked);

                if (isLiked) {
                    entry.setLikes(entry.getLikes() + 1);
                } else {
                    // Unliking never takes the count below zero: at 0 it stays 0.
                    if (entry.getLikes() > 0) {
                        entry.setLikes(entry.getLikes() - 1);
                    }
                }

                // The adjusted count is written to the database and shown right away, without
                // waiting for the asynchronous save.
                AppgradeDatabase.getInstance().updateBookmarkCount("like", entry, entry.getLikes());
                textViewLikeCount.setText(String.valueOf(entry.getLikes()));

                // The icon is read back from the entry's bookmark state, not from the toggled flag
                // above.
                int likeIcon = isLiked(entry) ? R.drawable.icon_like_on : R.drawable.icon_like_off;
                view.setImageResource(likeIcon);
            }
        }
    }

    /**
     * Its fixed mType of "recommendation" is what isRecommendationCard looks for when deciding
     * whether a recycled view can be reused.
     */
    private class RecommendationViewHolder extends ViewHolder {
        public TextView textViewTitle;
        public TextView textViewEntityTitle;
        public TextView textViewEntitySubtitle;
        public ColoredTextView textViewLink;
        public ImageView imageViewCircleImage;
        public ImageView imageViewSquareImage;

        public RecommendationViewHolder(View convertView) {
            mType = "recommendation";
            mPremium = 0;
            textViewTitle = (TextView) convertView.findViewById(R.id.recommendation_title);
            textViewEntityTitle = (TextView) convertView.findViewById(R.id.recommendation_entity_title);
            textViewEntitySubtitle = (TextView) convertView.findViewById(R.id.recommendation_entity_subtitle);
            textViewLink = (ColoredTextView) convertView.findViewById(R.id.recommendation_link_list);
            imageViewCircleImage = (ImageView) convertView.findViewById(R.id.recommendation_image_person);
            imageViewSquareImage = (ImageView) convertView.findViewById(R.id.recommendation_image);
        }

        public void bindViewHolder(Entity entity) {

            // Sent on every bind, so a recommendation that is scrolled out and back in is reported
            // as viewed again.
            Analytics.sendRecommendation("Viewed " + entity.getType(),
                    entity.getName(),
                    entity.getEntity(),
                    String.valueOf(entity.getId()));

            textViewTitle.setText(mEntryRecommendationTitle);

            if (!TextUtils.isEmpty(entity.getPhoto())) {
                // Persons get the centre-cropped circle image and other entities get the fitted
                // square image; with no photo both are hidden.
                if (entity.getEntity().equals("person")) {
                    imageViewCircleImage.setVisibility(View.VISIBLE);
                    imageViewSquareImage.setVisibility(View.GONE);
                    imageViewCircleImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    ImageLoader.getInstance().displayImage(entity.getPhoto(), imageViewCircleImage, optionLoadingThumbnailImage);
                } else {
                    imageViewCircleImage.setVisibility(View.GONE);
                    imageViewSquareImage.setVisibility(View.VISIBLE);
                    imageViewSquareImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    ImageLoader.getInstance().displayImage(entity.getPhoto(), imageViewSquareImage, optionLoadingThumbnailImage);
                }
            } else {
                imageViewCircleImage.setVisibility(View.GONE);
                imageViewSquareImage.setVisibility(View.GONE);
            }

            // Ongoing items show the date range as a dimmed title above a full-opacity name.
            // Persons and other entities show the name at full opacity with a dimmed subtitle.
            // Every branch sets both alphas, so a recycled view never keeps another branch's
            // values.
            if (entity.getEntity().equals("ongoing")) {

                textViewEntityTitle.setText(setOnGoingDate(entity));
                textViewEntitySubtitle.setText(entity.getName());
                textViewEntitySubtitle.setVisibility(View.VISIBLE);
                textViewEntityTitle.setAlpha(0.7f);
                textViewEntitySubtitle.setAlpha(1);

            } else if (entity.getEntity().equals("person")) {
                // The cast to Person depends on getEntity being "person" in this branch.
                String companyName = ((Person) entity).getCompanyName();
                textViewEntityTitle.setText(entity.getName());
                textViewEntitySubtitle.setText(companyName);
                textViewEntitySubtitle.setVisibility(View.VISIBLE);
                textViewEntityTitle.setAlpha(1);
                textViewEntitySubtitle.setAlpha(0.7f);
            } else {
                textViewEntityTitle.setText(entity.getName());
                textViewEntitySubtitle.setVisibility(View.GONE);
                textViewEntityTitle.setAlpha(1);
                textViewEntitySubtitle.setAlpha(0.7f);
            }

            // The icon cache is shared by all recommendation holders of this adapter and filled on
            // the first miss for each type.
            Integer resource = mDrawableIcon.get(entity.getType());

            if (resource == null) {
                resource = ResourceManager.getDetailIcon(entity.getType());
                mDrawableIcon.put(entity.getType(), resource);
            }

            // Places the type icon to the left of the link text; the three zeros mean no top,
            // right or bottom drawable.
            textViewLink.setCompoundDrawablesWithIntrinsicBounds(resource, 0, 0, 0);
            textViewLink.setText(mEntryRecommendationAll);

            // The listener captures entity and type at bind time; a tap opens the matching list
            // and then reports the click.
            textViewLink.setOnClickListener(new RecommendationClickListener(entity.getEntity(), entity.getType()));

        }

        /**
         * Builds "day - start <attraction_hour> end", taking the day from the start date only. It
         * casts to OnGoing, so it is only called for entities whose getEntity is "ongoing".
         */
        private String setOnGoingDate(Entity entity) {
            String startTime = mHourFormatter.format(((OnGoing) entity).getStartDate());
            String endTime = mHourFormatter.format(((OnGoing) entity).getEndDate());
            String day = mDayFormatter.format(((OnGoing) entity).getStartDate());

            String hours = startTime + " " + ResourceManager.getString(R.string.attraction_hour) + " " + endTime;

            return day + " - " + hours;
        }

        private class RecommendationClickListener implements View.OnClickListener {

            String mEntity;
            String mType;

            public RecommendationClickListener(String entity, String type) {
                mEntity = entity;
                mType = type;
            }

            @Override
            public void onClick(View view) {
                NavigationManager.INSTANCE.open(mBaseActivity, mEntity, mType);
                Analytics.sendRecommendation("Clicked list", mType, mEntity, mType);
            }
        }
    }

    /**
     * Changes only the Entry in memory and returns whether the entry at position matched both id
     * and event slug. It does not call notifyDataSetChanged, so a caller that gets true must
     * refresh the list. position must be a valid index into mEntries.
     */
    public boolean updateCount(int position, String entityType, long entityId, int likes, int comments) {

        Entry entry = mEntries.get(position);
        if (entry.getId() == entityId && entry.getEventSlug().equals(entityType)) {
            entry.setLikes(likes);
            entry.setComments(comments);
            return true;
        }

        return false;
    }

    public void updateData(List<Entry> allEntries, HashMap<Integer, Entity> recommendations) {
        mRecommendations = recommendations;
        // The adapter keeps the given list and map objects themselves, so later changes the caller
        // makes to them show up on the next refresh.
        mEntries = allEntries;
        notifyDataSetChanged();
    }
}
