/*
 * Builds the tabs of an ongoing-items screen for one entity type and forwards search, filter and
 * date changes to the tab lists. In onAttach the database is asked whether upcoming items, past
 * items and recommendations exist. A configured tab order, or a default order, then decides which
 * OnGoingListFragment tabs are added and in what order. The apply methods log an analytics event
 * and then push the inherited search, filter or date state into each child list that exists, has
 * content and is currently visible.
 */
package net.lanranor.appgrade.ongoing;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.EntityListFragment;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.framework.model.Tab;
import net.lanranor.util.ResourceManager;

public class OnGoingFragment extends EntityListFragment {

    /**
     * Content flags set in onAttach; the apply methods check them, along with null and visibility,
     * before touching a child list.
     */
    private boolean mHasNextEvents;
    private boolean mHasPastEvents;
    private boolean mHasRecommendation;
    /**
     * The upcoming list is created on every attach, so it exists even when its tab is not added,
     * while the past and recommendation lists exist only if their tabs were added.
     */
    private OnGoingListFragment mUpcomingOnGoingFragment;
    private OnGoingListFragment mPastOnGoingFragment;
    private OnGoingListFragment mRecommendationListFragment;

    public OnGoingFragment() {
        super();
    }

    /**
     * The type travels in the arguments so onAttach can read it, including after the system
     * recreates the fragment; onAttach needs these arguments to be set.
     */
    public static OnGoingFragment newInstance(String entityType) {
        OnGoingFragment f = new OnGoingFragment();
        Bundle args = new Bundle();
        args.putString("type", entityType);
        f.setArguments(args);
        return f;
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Sets the inherited fields that the analytics calls and the database queries in this
        // class read.
        mEntityName = "ongoing";
        mEntityType = getArguments().getString("type");
        List<String> tabOrderList = ResourceManager.getConfigList(mEntityType + "_tab_order");
        ArrayList<Tab> tabs = new ArrayList<>();
        mHasNextEvents = AppgradeDatabase.getInstance().retrieveNextOnGoingsByType(mEntityType) > 0;
        mHasPastEvents = AppgradeDatabase.getInstance().retrievePastOnGoingsByType(mEntityType) > 0;
        mHasRecommendation = AppgradeDatabase.getInstance().hasAnyRecommendation(mEntityName, mEntityType);
        mUpcomingOnGoingFragment = OnGoingListFragment.newInstance(mEntityType, 3);

        // An empty configured list falls back to the order built from
        // "upcoming,past,recommendation"; names that match no case are skipped by the default
        // branch. For example, a configured order of past,upcoming with both kinds of items
        // present shows the Past tab before the Current tab.
        if(tabOrderList.size() == 0) {
            tabOrderList = ResourceManager.getConfigTabOrderList("upcoming,past,recommendation");
        }

        for(int i=0; i < tabOrderList.size(); i++){
            switch (tabOrderList.get(i)){
                //Upcoming Ongoing
                case "upcoming":
                    if (mHasNextEvents) {
                        tabs.add(new Tab(ResourceManager.getString(R.string.tab_current_ongoing), mUpcomingOnGoingFragment,  "Current "+ mScreenName+" List"));
                    }
                    break;
                //Past Ongoing
                case "past":
                    if (mHasPastEvents) {
                       // A name listed twice adds its tab twice. For "past" and "recommendation" a
                       // new fragment is made each time and the field keeps the last one, while
                       // "upcoming" reuses the same fragment.
                       mPastOnGoingFragment = OnGoingListFragment.newInstance(mEntityType, 2);
                       tabs.add(new Tab(ResourceManager.getString(R.string.tab_past_ongoing), mPastOnGoingFragment, "Past "+ mScreenName+" List"));
                    }
                    break;
                //Recommendation
                case "recommendation":
                    if (mHasRecommendation) {
                        //Show recommendation tab
                        mRecommendationListFragment = OnGoingListFragment.newInstance(mEntityType, 3);
                        mRecommendationListFragment.setRecommendation(true);
                        tabs.add(new Tab(ResourceManager.getString(R.string.tab_recommendation), mRecommendationListFragment, mScreenName+" List Recommendation"));
                    }
                    break;
                default:
                    break;
            }

        }

        // When this fallback is used because nothing has content, mHasNextEvents is false, so the
        // apply methods below do not forward changes to this tab.
        if (tabs.size() == 0){
            // No tab has content: fall back to the upcoming tab
            tabs.add(new Tab(ResourceManager.getString(R.string.tab_current_ongoing), mUpcomingOnGoingFragment, "Tab - OnGoing Empty (no content yet)"));
        }
        setTabs(tabs);
    }

    @Override
    protected void applySearch() {
        Analytics.sendFilterEvent(mScreenName, mSearch, mEntityName, mEntityType);
        // Only visible lists get the new search, and a list that is not visible keeps its earlier
        // search. No update call follows here, unlike in applyFilter and applyDates.
        if (mHasNextEvents && mUpcomingOnGoingFragment != null && mUpcomingOnGoingFragment.isVisible()) {
            mUpcomingOnGoingFragment.setSearch(mSearch);
        }
        if (mHasPastEvents && mPastOnGoingFragment != null && mPastOnGoingFragment.isVisible()) {
            mPastOnGoingFragment.setSearch(mSearch);
        }
        if (mHasRecommendation && mRecommendationListFragment != null && mRecommendationListFragment.isVisible()) {
            mRecommendationListFragment.setSearch(mSearch);
        }
    }

    @Override
    protected void applyFilter() {
        // Two events are sent: one for the category ids and one for the favorite flag.
        Analytics.sendFilterEvent(mScreenName, mFilterCategoryIds, mEntityName, mEntityType);
        Analytics.sendFilterEvent(mScreenName, String.valueOf(mFilterFavorite), mEntityName, mEntityType);
        if (mHasNextEvents && mUpcomingOnGoingFragment != null && mUpcomingOnGoingFragment.isVisible()) {
            mUpcomingOnGoingFragment.setFavorite(mFilterFavorite);
            mUpcomingOnGoingFragment.setRecommendation(mFilterRecommendation);
            mUpcomingOnGoingFragment.setCategoryIds(mFilterCategoryIds);
            mUpcomingOnGoingFragment.update();
        }
        if (mHasPastEvents && mPastOnGoingFragment != null && mPastOnGoingFragment.isVisible()) {
            mPastOnGoingFragment.setFavorite(mFilterFavorite);
            mPastOnGoingFragment.setRecommendation(mFilterRecommendation);
            mPastOnGoingFragment.setCategoryIds(mFilterCategoryIds);
            mPastOnGoingFragment.update();
        }
        if (mHasRecommendation && mRecommendationListFragment != null && mRecommendationListFragment.isVisible()) {
            mRecommendationListFragment.setFavorite(mFilterFavorite);
            // The recommendation list keeps recommendation on whatever mFilterRecommendation
            // holds, since that flag is what defines this tab.
            mRecommendationListFragment.setRecommendation(true);
            mRecommendationListFragment.setCategoryIds(mFilterCategoryIds);
            mRecommendationListFragment.update();
        }
    }

    @Override
    protected void applyDates(long filterDates) {
        // filterDates is logged as its decimal string and passed to setOptions unchanged, followed
        // by update on each visible list.
        Analytics.sendFilterEvent(mScreenName, String.valueOf(filterDates), mEntityName, mEntityType);
        if (mHasNextEvents && mUpcomingOnGoingFragment != null && mUpcomingOnGoingFragment.isVisible()) {
            mUpcomingOnGoingFragment.setOptions(filterDates);
            mUpcomingOnGoingFragment.update();
        }
        if (mHasPastEvents && mPastOnGoingFragment != null && mPastOnGoingFragment.isVisible()) {
            mPastOnGoingFragment.setOptions(filterDates);
            mPastOnGoingFragment.update();
        }
        if (mHasRecommendation && mRecommendationListFragment != null && mRecommendationListFragment.isVisible()) {
            mRecommendationListFragment.setOptions(filterDates);
            mRecommendationListFragment.update();
        }
    }
}
