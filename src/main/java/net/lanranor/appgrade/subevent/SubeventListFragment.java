/*
 * Lists the subevents of one type for an event by querying AppgradeDatabase into a cursor and
 * binding it to a SubeventCursorAdapter. Fragment arguments are read in onCreate. The category
 * filter is restored from saved state and the search text is taken from a parent SubeventFragment
 * in onCreateView. The header, footer and list are then built in onActivityCreated. The query adds
 * an end-time condition that splits upcoming from past subevents, plus a search placeholder when
 * search text is set. update rebuilds the list from scratch, so a parent calls setSearch or
 * setCategoryIds first and then update. A "past events" button, in the footer and in the empty
 * view, opens a new SubeventFragment showing past subevents without header or footer.
 */
package net.lanranor.appgrade.subevent;

import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.Calendar;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.banner.HeaderBannerListFragment;
import net.lanranor.contentmanager.SubeventManager;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Subevent;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.Button;

/**
 * Fragment for displaying a list of subevents
 */
public class SubeventListFragment extends HeaderBannerListFragment {

    /**
     * Argument keys, also used by SubeventFragment's factory so both fragments read the same
     * bundle.
     */
    public static final String TYPE = "type";
    public static final String OPT = "opt";
    public static final String HEADER_FOOTER = "header_footer";
    public static final String PAST_EVENTS = "past_events";
    public static final String EVENT_SLUG = "event_slug";
    /**
     * Only this opt value adds the end-time clause in configureQuery. The three-argument factory
     * passes -1, so lists created that way show subevents regardless of end time.
     */
    public static final int OPT_ALL = 0;

    private boolean mHeaderFooter;
    private boolean isPastEvents;
    private int mOpt;
    protected String mCategoryIds;
    protected String mSearch = "";
    protected String mEventSlug;

    public static SubeventListFragment newInstance(String selectedTypeName, boolean showPastEvents, boolean showHeaderFooter) {
        return newInstance(selectedTypeName, -1, showPastEvents, showHeaderFooter, AppgradeApplication.getCurrentEventSlug());
    }

    public static SubeventListFragment newInstance(String type, int opt, boolean pastEvents, boolean headerFooter, String eventSlug) {
        SubeventListFragment fragment = new SubeventListFragment();
        Bundle args = new Bundle();
        args.putString(TYPE, type);
        args.putInt(OPT, opt);
        args.putBoolean(HEADER_FOOTER, headerFooter);
        args.putBoolean(PAST_EVENTS, pastEvents);
        args.putString(EVENT_SLUG, eventSlug);
        fragment.setArguments(args);
        return fragment;
    }

    public SubeventListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mListEntity = "subevent";
        mListType = getArguments().getString(TYPE);
        mHeaderFooter = getArguments().getBoolean(HEADER_FOOTER);
        isPastEvents = getArguments().getBoolean(PAST_EVENTS);
        mOpt = getArguments().getInt(OPT);
        mEventSlug = getArguments().getString(EVENT_SLUG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Falls back to the current value when nothing was saved under this key.
            mCategoryIds = savedInstanceState.getString("mCategoryIds", mCategoryIds);
        }

        // Copies the parent's search so a recreated list matches what is in the parent's search
        // box.
        if (getParentFragment() instanceof SubeventFragment) {
            mSearch = ((SubeventFragment) getParentFragment()).getSearch();
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Pull-to-refresh is switched off here, after super.onActivityCreated.
        mSwipeRefreshLayout.setEnabled(false);

        // Header and footer are added before configureList sets the adapter, as older ListView
        // versions accept header and footer views only before an adapter is set.
        configureHeaderAndFooter();
        configureList();

        // Adds a second past-events button to the empty view, so the link is still offered when
        // the list has no rows.
        if (mHeaderFooter) {
            if (AppgradeDatabase.getInstance().hasAnyPastSubeventByType(mListType)) {
                Button buttonDetail = new Button(getContext());
                buttonDetail.setAllCaps(false);
                buttonDetail.setText(ResourceManager.getString(R.string.button_past_event));
                buttonDetail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens past subevents with headerFooter false, so that screen shows
                        // neither banner nor another past-events link.
                        getBaseActivity().switchContent(SubeventFragment.newInstance(mListType, SubeventListFragment.OPT_ALL, true, false, mEventSlug));
                    }
                });
                mEmptyView.addView(buttonDetail);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the category filter under the same key that onCreateView reads back.
        outState.putString("mCategoryIds", mCategoryIds);
    }

    /**
     * Each clause starts with " AND" so the result can be appended to an existing condition. Time
     * is compared in seconds: 5,500 ms since the epoch divided by 1000 gives 5. Past mode keeps
     * rows whose end_time is strictly below now, otherwise strictly above, so a row ending exactly
     * now matches neither. The LIKE clause holds only a "?" placeholder; the search text itself is
     * passed separately to retrieveAllSubeventByType.
     */
    protected String configureQuery() {
        String query = "";

        if (mOpt == OPT_ALL) {
            if (isPastEvents) {
                query += " AND subevent.end_time < " + Calendar.getInstance().getTimeInMillis() / 1000;
            } else {
                query += " AND subevent.end_time > " + Calendar.getInstance().getTimeInMillis() / 1000;
            }
        }

        if (!TextUtils.isEmpty(mSearch)) {
            query += " AND subevent.search_ascii LIKE ? ";
        }

        return query;
    }

    /**
     * Sets the adapter and closes the cursor of the one it replaces, which may sit under the
     * list's header and footer wrapper.
     */
    protected void replaceAdapter(SubeventCursorAdapter adapter) {
        // The list's header and footer views make ListView wrap the adapter, so the wrapper is
        // unwrapped to reach the real one.
        ListAdapter oldAdapter = mListView.getAdapter();
        if (oldAdapter instanceof HeaderViewListAdapter) {
            oldAdapter = ((HeaderViewListAdapter) oldAdapter).getWrappedAdapter();
        }
        mListView.setAdapter(adapter);
        if (oldAdapter instanceof SubeventCursorAdapter) {
            ((SubeventCursorAdapter) oldAdapter).changeCursor(null);
        }
    }

    protected void configureList() {
        // Re-queries with the current filters on each call, which is how update refreshes the
        // list.
        Cursor cursor = AppgradeDatabase.getInstance().retrieveAllSubeventByType(mListType, configureQuery(), false, mCategoryIds, mSearch, mEventSlug);

        mListView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);

        // The default selector is saved before being cleared and is restored only when rows exist.
        Drawable background = mListView.getSelector();
        mListView.setDivider(null);
        mListView.setSelector(android.R.color.transparent);
        mListView.setDrawSelectorOnTop(false);

        if (cursor.getCount() > 0) {
            SubeventCursorAdapter adapter = new SubeventCursorAdapter(getActivity(), cursor, true);
            // Shows the empty view if a later data change leaves the adapter with no rows, passing
            // whether a search or category filter is active.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    if (mListView.getAdapter().getCount() == 0) {
                        showEmptyView(!TextUtils.isEmpty(mSearch) || !TextUtils.isEmpty(mCategoryIds));
                    }
                }
            });

            replaceAdapter(adapter);
            mListView.setFastScrollEnabled(true);
            mListView.setSelector(background);
            mListView.setDrawSelectorOnTop(true);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The id comes from the clicked cursor row. It is resolved against the current
                    // event slug, not mEventSlug.
                    Subevent subevent = Subevent.retrieveData(id, AppgradeApplication.getCurrentEventSlug());
                    // Subevents that have a menu of their own are handed to SubeventManager; the
                    // rest open the plain detail screen.
                    if (AppgradeDatabase.getInstance().hasMenuByEventSlug(subevent.getSlug())) {
                        SubeventManager.Companion.init(subevent, getBaseActivity()).access();
                    } else {
                        openSubeventDetail(id);
                    }
                }

                private void openSubeventDetail(long id) {
                    KeyboardResources.hideKeyboard(getActivity());
                    NavigationManager.INSTANCE.open(getBaseActivity(), "subevent", id);
                }
            });
        } else {
            // An empty cursor is closed here because no adapter takes it over.
            cursor.close();
            boolean filterActive = !TextUtils.isEmpty(mSearch) || !TextUtils.isEmpty(mCategoryIds);
            showEmptyView(filterActive);
        }
    }

    /**
     * Does nothing when header and footer are disabled, which is the case for the past-events
     * screen.
     */
    private void configureHeaderAndFooter() {
        if (mHeaderFooter) {
            configureBannerImages();
            hideViews();

            // The header is added as not selectable, so taps on it are not treated as item clicks.
            mListView.addHeaderView(mHeaderView, null, false);

            // Hides the banner placeholder when mAdvertisementIds is empty.
            if (mAdvertisementIds.size() <= 0) {
                mHeaderView.findViewById(R.id.header_placeholder).setVisibility(View.GONE);
            }

            if (AppgradeDatabase.getInstance().hasAnyPastSubeventByType(mListType)) {
                // The footer is added only when the type has past subevents, matching the
                // empty-view button in onActivityCreated.
                View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.cell_button, null);
                mListView.addFooterView(footerView, null, false);

                Button buttonDetail = (Button) footerView.findViewById(R.id.button_detail);
                buttonDetail.setAllCaps(false);
                buttonDetail.setText(ResourceManager.getString(R.string.button_past_event));
                buttonDetail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getBaseActivity().switchContent(SubeventFragment.newInstance(mListType, SubeventListFragment.OPT_ALL, true, false, mEventSlug));
                    }
                });
            }
        }
    }

    @Override
    protected void update() {
        // Callers set search or category ids first; the whole list is then rebuilt with a fresh
        // query.
        configureList();
    }

    public void setSearch(String search) {
        mSearch = search;
    }

    public void setCategoryIds(String categoryIds) {
        mCategoryIds = categoryIds;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
