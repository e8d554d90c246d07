/*
 * Builds a tabbed company screen for one company type, choosing its list tabs from a configured
 * order and from what the database holds, then passes search and filter changes on to those lists.
 * onAttach reads the type from the arguments, falling back to "exhibitor" when there are none. It
 * asks the database whether any premium company or recommendation exists and creates one list
 * fragment per shown tab. applySearch and applyFilter later reuse those same fragment fields. The
 * "all" list is always created, while the premium and recommendation lists are created only when
 * their flag is true and their name appears in the order.
 */
package net.lanranor.appgrade.company;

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

public class CompanyFragment extends EntityListFragment {
    /**
     * All three are set in onAttach; the premium and recommendation lists stay null unless their
     * tab is built there.
     */
    private CompanyListFragment mAllListFragment;
    private CompanyListFragment mPremiumListFragment;
    private CompanyListFragment mRecommendationListFragment;
    /**
     * Read once from the database in onAttach; applySearch and applyFilter check them before
     * touching the premium or recommendation list.
     */
    private boolean mHasPremium = false;
    private boolean mHasRecommendation = false;

    /**
     * The type is stored under "type", the key onAttach reads back.
     */
    public static CompanyFragment newInstance(String companyType) {
        CompanyFragment fragment = new CompanyFragment();

        Bundle args = new Bundle();
        args.putString("type", companyType);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mEntityName = "company";
		this.mEntityType = getArguments() != null ? getArguments().getString("type") : "exhibitor";

        // The order list is keyed by type, e.g. type "exhibitor" reads "exhibitor_tab_order".
        List<String> orders = ResourceManager.getConfigList(this.mEntityType +"_tab_order");
        ArrayList<Tab> tabs = new ArrayList<Tab>();

        this.mHasPremium = AppgradeDatabase.getInstance().hasAnyPremiumCompany();
        this.mHasRecommendation = AppgradeDatabase.getInstance().hasAnyRecommendation(this.mEntityName, this.mEntityType);
        // The all list is made whether or not "all" is in the order, because applySearch and
        // applyFilter test this field before doing anything.
        this.mAllListFragment = CompanyListFragment.newInstance(this.mEntityType);

        // An empty configured order falls back to premium, all, recommendation.
        if (orders.size() == 0) {
            orders = ResourceManager.getConfigTabOrderList("premium,all,recommendation");
        }

        // Tabs follow the list order. A name that matches no case adds nothing. A name listed
        // twice adds two tabs; for "all" both tabs hold the same fragment.
        for (int i=0; i< orders.size(); i++) {
            String order = orders.get(i);
            switch (order) {
                case "premium":
                    if (this.mHasPremium) {
                        this.mPremiumListFragment = CompanyListFragment.newInstance(this.mEntityType);
                        this.mPremiumListFragment.setPremium(true);
                        // Each tab's screen name is mScreenName plus a suffix naming the tab.
                        tabs.add(new Tab(ResourceManager.getString(R.string.tab_premium), this.mPremiumListFragment, mScreenName + " List Premium"));
                    }
                    break;
                case "recommendation":
                    if (this.mHasRecommendation) {
                        this.mRecommendationListFragment = CompanyListFragment.newInstance(this.mEntityType);
                        this.mRecommendationListFragment.setRecommendation(true);
                        tabs.add(new Tab(ResourceManager.getString(R.string.tab_recommendation), this.mRecommendationListFragment, mScreenName + " List Recommendation"));
                    }

                    break;
                case "all":
                    tabs.add(new Tab(ResourceManager.getString(R.string.tab_all), this.mAllListFragment, mScreenName + " List"));

                  break;
            }
        }

        // The finished tab list is handed over once, after every order entry has been handled.
        setTabs(tabs);
	}

    @Override
    protected void applySearch() {
        Analytics.sendFilterEvent(mScreenName, mSearch, this.mEntityName, this.mEntityType);
        if (this.mAllListFragment != null && this.mAllListFragment.isVisible()) {
            this.mAllListFragment.setSearch(mSearch);
            this.mAllListFragment.setPremium(false);

            if (this.mHasPremium) {
                this.mPremiumListFragment.setSearch(mSearch);
                this.mPremiumListFragment.setPremium(true);
            }

            if (this.mHasRecommendation) {
                this.mRecommendationListFragment.setSearch(mSearch);
                this.mRecommendationListFragment.setRecommendation(true);
            }
        }
    }

    @Override
    protected void applyFilter() {
        Analytics.sendFilterEvent(mScreenName, mFilterCategoryIds, this.mEntityName, this.mEntityType);
        Analytics.sendFilterEvent(mScreenName, String.valueOf(mFilterFavorite), this.mEntityName, this.mEntityType);
        // Nothing changes unless the all list is visible. Each built list gets favourite,
        // recommendation and category filters and is reloaded through update().
        if (this.mAllListFragment != null && this.mAllListFragment.isVisible()) {

            this.mAllListFragment.setFavorite(mFilterFavorite);
            this.mAllListFragment.setRecommendation(mFilterRecommendation);
            this.mAllListFragment.setCategoryIds(mFilterCategoryIds);
            this.mAllListFragment.update();

            if (this.mHasPremium) {
                this.mPremiumListFragment.setFavorite(mFilterFavorite);
                this.mPremiumListFragment.setRecommendation(mFilterRecommendation);
                this.mPremiumListFragment.setCategoryIds(mFilterCategoryIds);
                this.mPremiumListFragment.update();
            }

            if (this.mHasRecommendation) {
                this.mRecommendationListFragment.setFavorite(mFilterFavorite);
                // The recommendation list keeps recommendation true whatever the filter says.
                this.mRecommendationListFragment.setRecommendation(true);
                this.mRecommendationListFragment.setCategoryIds(mFilterCategoryIds);
                this.mRecommendationListFragment.update();
            }
        }
    }
}
