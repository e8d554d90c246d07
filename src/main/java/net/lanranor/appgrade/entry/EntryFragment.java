package net.lanranor.appgrade.entry;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.lanranor.R;
import net.lanranor.appgrade.banner.HeaderBannerListFragment;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.contentmanager.EventContentManager;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Config;
import net.lanranor.model.Entity;
import net.lanranor.model.Entry;
import net.lanranor.model.MenuApp;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.DialogUtils;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.ColoredImageView;
import net.lanranor.views.ColoredTextView;
import net.lanranor.views.LoadingView;
import net.lanranor.views.Toast;

/**
 * Timeline of entries, 20 per page, newest first. The link names the entry type shown ("push" for
 * the notification list); an "alias_<link>" config value can name several types. Recommendation
 * cards are slotted in between the entries every entry_recommendation_interval positions.
 */
public class EntryFragment extends HeaderBannerListFragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String LINK = "link";
    private static final String TYPE_PUSH = "push";

    // Read by TimelineScrollListener.
    boolean mIsLoading;
    boolean mHasMoreItems;

    private String mLink;
    private String mEntryTypes;
    private long mCurrentPage;
    private int mRecommendationInterval;
    private boolean mIsRefreshing = false;
    /**
     * A task exists from the start, so loadItems can always cancel or replace it without a null
     * check.
     */
    private EntryTask mEntryTask = new EntryTask();
    private EntryAdapter mAdapter;
    private ArrayList<Entry> mEntries = new ArrayList<>();
    private HashMap<Integer, Entity> mRecommendations = new HashMap<>();
    private LoadingView mLoadingView;
    private View mEmptyLayout;

    private BroadcastReceiver mUpdateEntryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            update();
        }
    };

    /**
     * Sent by a manual pull to refresh once the whole sync is done.
     */
    private BroadcastReceiver mSyncDoneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mIsRefreshing) {
                mIsRefreshing = false;
                mSwipeRefreshLayout.setRefreshing(false);
                Toast.makeText(context, ResourceManager.getString(R.string.up_to_date), Toast.LENGTH_SHORT).show();
                update();
            }
        }
    };

    private BroadcastReceiver mBookmarkCountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras read as 0, which is also a valid position.
            long entityId = intent.getLongExtra("entity_id", 0);
            int position = intent.getIntExtra("position", 0);

            // A count asked for before the user's own like reached the server would undo the
            // like shown in the list, so it is skipped once.
            if (mAdapter.mIdIgnoreUpdateBroadcastList.remove(Long.valueOf(entityId))) {
                return;
            }
            // The list may have been reloaded since the count was asked for.
            if (position < mAdapter.getCount() && mAdapter.getItem(position) != null
                    && mAdapter.updateCount(position, intent.getStringExtra("event_slug"), entityId,
                    intent.getIntExtra("like_count", 0), intent.getIntExtra("comment_count", 0))) {
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    public static EntryFragment newInstance(String link) {
        EntryFragment fragment = new EntryFragment();
        Bundle args = new Bundle();
        args.putString(LINK, link);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLink = getArguments().getString(LINK);
        mListEntity = Entry.ENTITY;
        mListType = mLink;
        mEntryTypes = getEntryTypes();
        // The resource must parse as an integer or this throws; zero or less turns recommendation
        // cards off.
        mRecommendationInterval = Integer.parseInt(ResourceManager.getString(R.string.entry_recommendation_interval));
        mIsFirstMenuItem = MenuApp.isFirstMenu(Entry.ENTITY, mLink);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Inside the right drawer the list is a child of the tab pager and leaves the action bar
        // alone.
        if (getParentFragment() == null) {
            getBaseActivity().configureActionBar(ResourceManager.getTitle(mLink));
            getBaseActivity().setBannerBehavior(View.VISIBLE);
        }

        mLoadingView = new LoadingView(getContext());
        mAdapter = new EntryAdapter(getActivity(), getBaseActivity(), mEntries, mRecommendations, mLink);

        configureHeader();
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mListView.setAdapter(mAdapter);
        // The header count lets the listener turn list positions into adapter positions.
        mListView.setOnScrollListener(new TimelineScrollListener(this, mListView.getHeaderViewsCount(), mAdapter));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The ListView's getItemAtPosition takes the header rows into account, so the
                // position needs no adjustment here.
                Entry entry = (Entry) parent.getItemAtPosition(position);
                // Recommendation cards open their own list through the card's link.
                if (entry == null) {
                    return;
                }
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).closeDrawers();
                }
                NavigationManager.INSTANCE.open(getBaseActivity(), Entry.ENTITY, entry.getId(), entry.getEventSlug());
            }
        });

        loadItems();

        return view;
    }

    /**
     * The header holds the skin banner on the home timeline, the card that opens a new post and
     * the empty state.
     */
    private void configureHeader() {
        // A header inflated for an earlier view still belongs to that view's list.
        mHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.header_banner, null);
        if (mIsFirstMenuItem) {
            configureBannerImages();
        }
        // The banner image shows only on the first menu item, and only when there are
        // advertisements.
        if (!mIsFirstMenuItem || mAdvertisementIds.size() == 0) {
            mHeaderView.findViewById(R.id.header_image_view).setVisibility(View.GONE);
            mHeaderView.findViewById(R.id.header_placeholder).setVisibility(View.GONE);
        }
        hideViews();

        // Posts are person_post entries, so the card shows only on timelines that list them.
        if (mEntryTypes.contains(Entry.TYPE_PERSON_POST) && !ResourceManager.getFlag("event_login_disable")) {
            ViewGroup cardPost = (ViewGroup) mHeaderView.findViewById(R.id.card_post);
            TextView postPrompt = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.header_entry_post, cardPost, false);
            postPrompt.setText(ResourceManager.getString(R.string.timeline_send_hint));
            cardPost.addView(postPrompt);
            cardPost.setVisibility(View.VISIBLE);
            cardPost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (User.isLoggedIn()) {
                        getBaseActivity().switchContent(new EntryPostFragment());
                    } else {
                        DialogUtils.showLoginDialog(getBaseActivity());
                    }
                }
            });
        }
        // Added as not selectable, so taps on the header never reach onItemClick.
        mListView.addHeaderView(mHeaderView, null, false);

        // The empty state is a header row too, so the banner and the post card stay above it.
        mEmptyLayout = LayoutInflater.from(getActivity()).inflate(R.layout.empty_layout, null);
        FrameLayout frameLayout = new FrameLayout(getActivity());
        frameLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        mEmptyLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        frameLayout.addView(mEmptyLayout);
        // The frame makes the empty layout a full-width list row that can be hidden without
        // removing the header.
        mListView.addHeaderView(frameLayout, null, false);
        mEmptyLayout.setVisibility(View.GONE);
    }

    @Override
    protected void showEmptyView(boolean isSearch) {
        mEmptyLayout.setVisibility(View.VISIBLE);

        String title = ResourceManager.getString(mListType + "_empty_title");
        String description = ResourceManager.getString(mListType + "_empty_description");
        if (TextUtils.isEmpty(title)) {
            title = ResourceManager.getString(R.string.default_empty_title);
        }
        if (TextUtils.isEmpty(description)) {
            description = ResourceManager.getString(R.string.default_empty_description);
        }

        ((ColoredTextView) mEmptyLayout.findViewById(R.id.empty_title)).setText(title);
        ((TextView) mEmptyLayout.findViewById(R.id.empty_description)).setText(description);
        ((ColoredImageView) mEmptyLayout.findViewById(R.id.empty_image)).setImageResource(R.drawable.no_content_image);
    }

    @Override
    protected void update() {
        loadItems();
    }

    /**
     * Restarts from the first page; a running task is cancelled so its page is not appended to
     * the new list.
     */
    private void loadItems() {
        if (mIsLoading) {
            // A cancelled AsyncTask never runs onPostExecute, so its page does not reach
            // updateEntryList.
            mEntryTask.cancel(true);
        }
        mCurrentPage = 0;
        // A fresh list is handed to the adapter rather than clearing the old one.
        mEntries = new ArrayList<>();
        mRecommendations = getRecommendations();
        mAdapter.updateData(mEntries, mRecommendations);
        // Removing the footer first keeps the loading footer from being added twice.
        mListView.removeFooterView(mLoadingView);
        mListView.addFooterView(mLoadingView);
        mEntryTask = new EntryTask();
        mEntryTask.execute();
    }

    /**
     * Nothing is checked here. Callers must check mIsLoading and mHasMoreItems before asking for
     * the next page.
     */
    void loadMoreItems() {
        mCurrentPage++;
        mEntryTask = new EntryTask();
        mEntryTask.execute();
    }

    /**
     * Only the timelines, not the notification list, get recommendation cards.
     */
    private HashMap<Integer, Entity> getRecommendations() {
        if (mLink.equals(TYPE_PUSH) || mRecommendationInterval <= 0) {
            return new HashMap<>();
        }
        return Bookmark.retrieveRandomRecommendations(mRecommendationInterval);
    }

    /**
     * Quoted list of entry types for the query, for example 'news' or, from an alias, 'news','rss'.
     */
    private String getEntryTypes() {
        // An alias must already be a quoted, comma-separated list, because it goes into the query
        // as it stands.
        String alias = ResourceManager.getAlias("alias_" + mLink);
        if (TextUtils.isEmpty(alias)) {
            return "'" + mLink + "'";
        }
        return alias;
    }

    private class EntryTask extends AsyncTask<Void, Void, ArrayList<Entry>> {

        @Override
        protected void onPreExecute() {
            mIsLoading = true;
        }

        @Override
        protected ArrayList<Entry> doInBackground(Void... params) {
            // The page is read when the task runs, after loadItems or loadMoreItems has set it.
            return Entry.retrieveAllData(mEntryTypes, mCurrentPage);
        }

        @Override
        protected void onPostExecute(ArrayList<Entry> entries) {
            updateEntryList(entries);
            mIsLoading = false;
        }
    }

    private void updateEntryList(ArrayList<Entry> entries) {
        mListView.removeFooterView(mLoadingView);

        // A full page of 20 means another page may follow.
        mHasMoreItems = entries.size() == Config.COUNT_PER_PAGE;
        if (mHasMoreItems) {
            mListView.addFooterView(mLoadingView);
        }

        for (Entry entry : entries) {
            // The adapter draws the recommendation for position p from mRecommendations.get(p),
            // so those positions hold an empty slot in the entry list.
            while (isRecommendationPosition(mEntries.size())) {
                mEntries.add(null);
            }
            mEntries.add(entry);
        }
        mAdapter.updateData(mEntries, mRecommendations);

        // Empty slots are only added before an entry, so a size of 0 means no entries at all.
        if (mEntries.size() == 0) {
            showEmptyView(false);
        } else {
            mEmptyLayout.setVisibility(View.GONE);
        }

        // Later pages get their counts from the scroll listener.
        if (mCurrentPage == 0) {
            requestBookmarkCountForFirstItems();
        }
    }

    private boolean isRecommendationPosition(int position) {
        return position != 0 && mRecommendationInterval > 0 && position % mRecommendationInterval == 0
                && position / mRecommendationInterval <= mRecommendations.size();
    }

    /**
     * The scroll listener asks for the counts of the cards shown once scrolling stops; the first
     * screen is asked for here.
     */
    private void requestBookmarkCountForFirstItems() {
        if (ResourceManager.getFlag("event_login_disable") || !ResourceManager.getFlag("entry_interaction_enable")) {
            return;
        }
        // At most the first 4 rows are asked for. Empty recommendation slots are skipped, and i
        // comes back as the broadcast's "position".
        int count = Math.min(mAdapter.getCount(), 4);
        for (int i = 0; i < count; i++) {
            if (mAdapter.getItem(i) != null) {
                RequestsManager.getBookmarkCount(mAdapter.getItem(i), i);
            }
        }
    }

    @Override
    public void onRefresh() {
        // The flag is set in both cases, so the next finished sync reloads the list.
        mIsRefreshing = true;
        if (Reachability.isConnected()) {
            getActivity().startService(new Intent(getActivity(), EventContentManager.class));
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
            Toast.makeText(getBaseActivity(), ResourceManager.getString(R.string.no_connection_alt), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Receivers listen only while resumed. A sync that finishes while paused leaves
        // mIsRefreshing set until the next sync broadcast arrives.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mUpdateEntryReceiver,
                new IntentFilter("update_entry"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mSyncDoneReceiver,
                new IntentFilter(EventContentManager.UPDATE_ACTION));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBookmarkCountReceiver,
                new IntentFilter("bookmark_count"));
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mUpdateEntryReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mSyncDoneReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBookmarkCountReceiver);
        super.onPause();
    }
}
