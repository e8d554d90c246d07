/*
 * Shows a paged, filterable list of leads of one type, read from the local database by a
 * background task. loadItems resets to page zero and clears the shared mLeads list, while
 * loadMoreItems advances mCurrentPage when scrolling reaches the end. Both run a LeadTask, whose
 * result updateLeadList appends to the list and uses to set mHasMoreItems and the loading footer.
 * The header opens LeadFilterActivity, and configureQuery turns the returned rating, date and
 * person selections into SQL conditions that are used for both the page query and the header
 * count. Pull-to-refresh starts the content service, and a local "UPDATE_DONE" broadcast,
 * registered only between onResume and onPause, reloads the list.
 */
package net.lanranor.appgrade.lead;

import android.app.Activity;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.contentmanager.EventContentManager;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.ListFragment;
import net.lanranor.model.Config;
import net.lanranor.model.Lead;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.ColoredImageView;
import net.lanranor.views.ColoredTextView;
import net.lanranor.views.LoadingView;
import net.lanranor.views.Toast;

public class LeadListFragment extends ListFragment implements
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Argument keys are written by newInstance and read back in onCreate, so the fragment must be
     * created through newInstance.
     */
    private static final String LEAD_TYPE = "LeadType";
    private static final String LEAD_OWNER_ID = "LeadOwnerId";
    /**
     * Request code that onActivityResult checks to recognise results coming back from the filter
     * screen.
     */
    private static final int LEAD_FILTER_CODE = 284;
    /**
     * True from a LeadTask's onPreExecute until its onPostExecute; it blocks scroll-triggered
     * paging, and loadItems cancels the running task when it is set.
     */
    protected boolean mIsLoading;
    /**
     * Set when the last page came back full, meaning another page may exist.
     */
    protected boolean mHasMoreItems;
    /**
     * Zero-based page index passed to Lead.retrieveAllData; loadItems sets it to 0 and
     * loadMoreItems increments it.
     */
    private long mCurrentPage;
    private LeadTask mLeadTask = new LeadTask();
    /**
     * All loaded pages accumulate here, and the adapter is given this same list on every update.
     */
    private ArrayList<Lead> mLeads = new ArrayList<>();
    /**
     * An empty string means no search condition; setSearch calls equals on it, so it must never be
     * null.
     */
    private String mSearch = "";
    /**
     * Set by onRefresh; the receiver acts only while it is set, then clears it.
     */
    private boolean mIsRefreshing = false;

    private View mView;
    private LoadingView mLoadingView;
    private LeadAdapter mListAdapter;
    private ColoredTextView mHeaderFilter;
    private TextView mHeaderLabel;
    private long mLeadOwnerId = 0;
    private LeadFilterActivity.SortType mSelectedSort = LeadFilterActivity.SortType.RATING;
    /**
     * Rating, date and person selections are comma-separated strings inserted into the query by
     * configureQuery; an empty string turns that filter off.
     */
    private String mSelectedRating = "";
    private String mSelectedDate = "";
    private String mSelectedPerson = "";

    /**
     * Acts only on broadcasts that follow this fragment's own refresh: it stops the spinner and
     * reloads the list from page zero.
     */
    private BroadcastReceiver mUpdateMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mIsRefreshing) {
                mIsRefreshing = false;
                Toast.makeText(
                        context,
                        ResourceManager.getString(R.string.up_to_date),
                        Toast.LENGTH_SHORT).show();
                mSwipeRefreshLayout.setRefreshing(false);
                update();
            }
        }
    };

    public LeadListFragment() {

    }

    public static LeadListFragment newInstance(String type, long owner) {
        LeadListFragment fragment = new LeadListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(LEAD_TYPE, type);
        bundle.putLong(LEAD_OWNER_ID, owner);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mListEntity = "lead";
        mListType = getArguments().getString(LEAD_TYPE);
        // Defaults to 0 when the argument is absent.
        mLeadOwnerId = getArguments().getLong(LEAD_OWNER_ID);
        mListAdapter = new LeadAdapter(getActivity(), mLeads);

        // When the flag is on, the owner passed to newInstance is replaced by the current
        // participant id.
        if (ResourceManager.getFlag("lead_hide_team_leads_enable", AppgradeApplication.getAppEventSlug())) {
            mLeadOwnerId = User.getParticipantId();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Must run first, because the following calls use the list view and swipe layout set up by
        // the base class.
        mView = super.onCreateView(inflater, container, savedInstanceState);
        mLoadingView = new LoadingView(getContext());
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Starts the first page query; its result is applied on the main thread only after this
        // method returns, so the list and header are configured in time.
        loadItems();
        configureList();
        // configureHeader assigns mEmptyView, so hideEmptyView has to come after it.
        configureHeader();
        hideEmptyView();
        return mView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == LEAD_FILTER_CODE) {
            Serializable sort = data.getExtras().getSerializable(LeadFilterActivity.Companion.getFILTER_SORT_SELECTED());
            // If the result carries no sort, the previous sort is kept.
            if (sort != null) mSelectedSort = (LeadFilterActivity.SortType) sort;
            mSelectedRating = data.getExtras().getString(LeadFilterActivity.Companion.getFILTER_RATING_VALUES(), "");
            mSelectedDate = data.getExtras().getString(LeadFilterActivity.Companion.getFILTER_DATE_RANGES(), "");
            mSelectedPerson = data.getExtras().getString(LeadFilterActivity.Companion.getFILTER_PERSON_IDS(), "");
            // Reloads from page zero so that every page uses the new filters.
            update();
        }
    }

    public void configureHeader() {
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.header_lead_filter, null);
        // The empty view lives inside the list header, which is why showEmptyView keeps the list
        // itself visible.
        mEmptyView = (LinearLayout) header.findViewById(R.id.empty_layout);
        mHeaderFilter = ((ColoredTextView) header.findViewById(net.lanranor.condenast.R.id.button));
        mHeaderLabel = ((TextView) header.findViewById(R.id.text));
        // Passing false as the last argument keeps the header from being selectable as a list
        // item.
        mListView.addHeaderView(header, null, false);

        // Sends the current selections along so the filter screen opens with them already chosen.
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LeadFilterActivity.class);
                intent.putExtra(LeadFilterActivity.Companion.getFILTER_SORT_SELECTED(), mSelectedSort);
                intent.putExtra(LeadFilterActivity.Companion.getFILTER_RATING_VALUES(), mSelectedRating);
                intent.putExtra(LeadFilterActivity.Companion.getFILTER_DATE_RANGES(), mSelectedDate);
                intent.putExtra(LeadFilterActivity.Companion.getFILTER_PERSON_IDS(), mSelectedPerson);
                startActivityForResult(intent, LEAD_FILTER_CODE);
            }
        });
        updateHeader();
    }

    public void updateHeader() {
        // This label is overwritten at the end of the method with the database count.
        mHeaderLabel.setText(String.format(ResourceManager.getString(R.string.lead_filter_items), mListAdapter.getCount()));

        boolean hasFilters = !TextUtils.isEmpty(mSelectedRating) || !TextUtils.isEmpty(mSelectedDate) || !TextUtils.isEmpty(mSelectedPerson);
        int filterLabel = hasFilters ? R.string.lead_filtered : R.string.lead_filter;
        int filterIcon = hasFilters ? R.drawable.icon_filter_on : R.drawable.icon_filter_off;
        int filterLabelResults = hasFilters ? R.string.lead_filter_results : R.string.lead_filter_items;
        // Counts every matching lead regardless of paging, so 45 matches with only 20 rows loaded
        // still shows 45.
        int count = AppgradeDatabase.getInstance().retrieveCountLeadsByType(mListType, configureQuery(), mSearch, mLeadOwnerId);

        mHeaderFilter.setText(ResourceManager.getString(filterLabel));
        mHeaderFilter.setCompoundDrawablesWithIntrinsicBounds(filterIcon, 0, 0, 0);
        mHeaderLabel.setText(String.format(ResourceManager.getString(filterLabelResults), count));
    }

    /**
     * Builds the extra SQL conditions from the search text and the selected filters.
     *
     * @return conditions to append to the leads query
     */
    private String configureQuery() {
        // Each condition starts with " AND ", so the result is meant to be appended after an
        // existing WHERE clause; an empty string adds nothing.
        String query = "";

        if (!TextUtils.isEmpty(mSearch)) {
            // The ? placeholder is bound to the search text by the database layer, so the
            // placeholder and its argument must stay in step.
            query += " AND " + "lead" + "." + "search_ascii" + " LIKE ? ";
        }

        if (!TextUtils.isEmpty(mSelectedRating)) {
            query += " AND bookmark.value IN (" + mSelectedRating + ") ";
        }

        if (!TextUtils.isEmpty(mSelectedDate)) {
            ArrayList<String> list = new ArrayList<>();

            // Each timestamp is widened to its whole day in the device time zone: a value at 14:30
            // becomes 00:00:00 to 23:59:59 of that day, and dividing by 1000 converts to seconds,
            // which also drops the milliseconds that date.set leaves unchanged.
            for (String item : mSelectedDate.split(",")) {
                Calendar date = Calendar.getInstance();
                date.setTimeInMillis(Long.parseLong(item));

                date.set(Calendar.HOUR_OF_DAY, 0);
                date.set(Calendar.MINUTE, 00);
                date.set(Calendar.SECOND, 00);
                Long from = date.getTimeInMillis() / 1000;

                date.set(Calendar.HOUR_OF_DAY, 23);
                date.set(Calendar.MINUTE, 59);
                date.set(Calendar.SECOND, 59);
                Long to = date.getTimeInMillis() / 1000;

                list.add("lead.pub_date BETWEEN " + from + " AND " + to);
            }
            // The days are joined with OR inside parentheses, so any selected day matches while
            // the group stays ANDed with the other filters; for example, two days give " AND
            // (lead.pub_date BETWEEN f1 AND t1 OR lead.pub_date BETWEEN f2 AND t2)".
            query += " AND (" + TextUtils.join(" OR ", list) + ")";
        }

        if (!TextUtils.isEmpty(mSelectedPerson)) {
            query += " AND lead.from_person IN (" + mSelectedPerson + ") ";
        }

        return query;
    }

    private void configureList() {
        mListView.setDrawSelectorOnTop(false);
        mListView.setDividerHeight(0);
        mListView.setFastScrollEnabled(true);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                KeyboardResources.hideKeyboard(getActivity());
                // Uses the row id rather than the position, so the header's offset of the
                // positions does not matter here.
                NavigationManager.INSTANCE.open(getBaseActivity(), "lead", id);
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // The total includes the header and footer, so with 10 as the first visible item
                // plus 8 visible items equal to a total of 18, the end has been reached and the
                // next page loads.
                if (!mIsLoading && mHasMoreItems && (firstVisibleItem + visibleItemCount) == totalItemCount) {
                    loadMoreItems();
                }
            }
        });

        // While the adapter is still empty, the loading footer acts as the first-page spinner.
        if (mListAdapter.getCount() == 0) {
            mListView.addFooterView(mLoadingView);
        } else {
            mListView.removeFooterView(mLoadingView);
        }
    }

    @Override
    public void update() {
        mListView.setDrawSelectorOnTop(false);
        mListView.setDividerHeight(0);
        // Removing the footer before adding it keeps it from appearing twice.
        mListView.removeFooterView(mLoadingView);
        mListView.addFooterView(mLoadingView);
        loadItems();
    }

    public void setFavorite(boolean isFavorite) {
        mIsFavorite = isFavorite;
    }

    public void setSearch(String search) {
        // Only stores the text; it does not reload by itself, so the new search takes effect on
        // the next update or load.
        if (!mSearch.equals(search)) {
            mSearch = search;
        }
    }

    @Override
    protected void showEmptyView(boolean search) {
        mListView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.VISIBLE);

        String title;
        String description;
        int icon;

        // updateLeadList passes true when search text is present, so the search-specific message
        // is shown.
        if (search) {
            title = ResourceManager.getString(R.string.search_empty_title);
            description = ResourceManager.getString(R.string.search_empty_description);
            icon = R.drawable.search_empty_image;
        } else {
            // String resources are looked up by the list type name with "_empty_title" and
            // "_empty_description" appended.
            title = ResourceManager.getString(mListType + "_empty_title");
            description = ResourceManager.getString(mListType + "_empty_description");
            icon = R.drawable.lead_empty_image;
        }

        ((ColoredTextView) mEmptyView.findViewById(R.id.empty_title)).setText(title);
        ((TextView) mEmptyView.findViewById(R.id.empty_description)).setText(description);
        ((ColoredImageView) mEmptyView.findViewById(R.id.empty_image)).setImageResource(icon);
    }

    protected void hideEmptyView() {
        mListView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
    }

    @Override
    public void onRefresh() {
        // When online, the spinner keeps running until the UPDATE_DONE broadcast arrives.
        if (Reachability.isConnected()) {
            mIsRefreshing = true;
            getActivity().startService(
                    new Intent(getActivity(), EventContentManager.class));
        } else {
            mIsRefreshing = true;
            // When offline, the spinner is stopped at once and a toast explains that there is no
            // connection.
            mSwipeRefreshLayout.setRefreshing(false);
            Toast.makeText(
                    getBaseActivity(),
                    ResourceManager.getString(R.string.no_connection_alt),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This registration is paired with the unregister call in onPause, so broadcasts are
        // handled only while the fragment is resumed.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                mUpdateMessageReceiver, new IntentFilter("UPDATE_DONE"));
        getBaseActivity().setBannerBehavior(View.GONE);
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity())
                .unregisterReceiver(mUpdateMessageReceiver);
        super.onPause();
    }

    private void loadItems() {
        if (mIsLoading) {
            // A task cancelled this way does not reach onPostExecute, so its stale rows are never
            // appended.
            mLeadTask.cancel(true);
        }
        mCurrentPage = 0;
        // Clearing the shared list and handing it to the adapter empties the screen immediately.
        mLeads.clear();
        mListAdapter.updateData(mLeads);
        mLeadTask = new LeadTask();
        mLeadTask.execute();
    }

    protected void loadMoreItems() {
        // Has no guard of its own; onScroll checks mIsLoading and mHasMoreItems before calling it.
        mCurrentPage++;
        mLeadTask = new LeadTask();
        mLeadTask.execute();
    }

    private class LeadTask extends AsyncTask<Void, Void, ArrayList<Lead>> {

        @Override
        protected void onPreExecute() {
            mIsLoading = true;
        }

        @Override
        protected ArrayList<Lead> doInBackground(Void... params) {
            // Reads the page, search and filter fields when the task runs on the background
            // thread.
            return Lead.retrieveAllData(mCurrentPage, mListType, configureQuery(), mSearch, mSelectedSort.toSQL(), mLeadOwnerId);
        }

        @Override
        protected void onPostExecute(ArrayList<Lead> values) {
            // Runs on the main thread, so updating views here is allowed.
            updateLeadList(values);
            mIsLoading = false;
        }
    }

    private void updateLeadList(ArrayList<Lead> values) {
        mListView.setDrawSelectorOnTop(true);
        mListView.setDividerHeight(1);
        mListView.removeFooterView(mLoadingView);

        // With 20 rows per page, 20 rows returned keep the footer and allow the next page, while 7
        // rows end the paging; if the total is an exact multiple of the page size, one last fetch
        // returns 0 rows and then stops.
        mHasMoreItems = values.size() == Config.COUNT_PER_PAGE;
        if (mHasMoreItems) {
            mListView.addFooterView(mLoadingView);
        }
        if (values.size() > 0) {
            mLeads.addAll(values);
            mListAdapter.updateData(mLeads);
        }
        // The empty view is judged on all loaded leads, not on this page alone.
        if (mLeads.size() == 0) {
            showEmptyView(!TextUtils.isEmpty(mSearch));
        } else {
            hideEmptyView();
        }
        // Refreshes the filter label and the total count after every page.
        updateHeader();
    }
}
