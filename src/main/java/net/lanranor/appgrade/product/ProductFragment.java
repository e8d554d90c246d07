/*
 * Builds the tabbed product screen. When attached, it reads the entity type from the arguments and
 * asks the database whether any premium products or recommendations exist. It then creates one
 * list fragment per tab, in the configured order. The all-products list is always created; the
 * premium and recommendation lists are created only when their key appears in the order and the
 * database reports matching rows. Search and filter changes from the parent class are pushed into
 * the created lists, but only while the all-products list is visible, and filter changes also
 * reload each list.
 */
package net.lanranor.appgrade.product;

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

public class ProductFragment extends EntityListFragment {
    private ProductListFragment mAllListFragment;
    private ProductListFragment mRecommendationListFragment;
    private ProductListFragment mPremiumListFragment;
    /**
     * Set once in onAttach from the database, and read later by the search and filter code to
     * decide whether to update the premium list.
     */
    private boolean mHasPremium = false;
	private boolean mHasRecommendation = false;

    /**
     * The type is stored under the "type" key and read back in onAttach, which falls back to
     * "showcase" when the fragment has no arguments.
     */
    public static ProductFragment newInstance(String type) {
        ProductFragment fragment = new ProductFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mEntityName = "product";

        if (getArguments() != null)
            mEntityType = getArguments().getString("type");
        else
            mEntityType = "showcase";

        // The config key is built from the type, so the type "showcase" reads the list stored
        // under "showcase_tab_order".
        List<String> tabOrder = ResourceManager.getConfigList(mEntityType + "_tab_order");
        List<Tab> tabs = new ArrayList<>();

        mHasPremium = AppgradeDatabase.getInstance().hasAnyPremiumProduct();
		mHasRecommendation = AppgradeDatabase.getInstance().hasAnyRecommendation(mEntityName, mEntityType);
        mAllListFragment = ProductListFragment.newInstance(mEntityType);

        // An empty configured order falls back to premium, all, recommendation, parsed from a
        // single comma-separated string.
        if (tabOrder.size() == 0)
            tabOrder = ResourceManager.getConfigTabOrderList("premium,all,recommendation");


        // Keys that match no case are skipped. A key listed twice adds a second tab, and the
        // premium and recommendation cases replace their field with a new fragment each time.
        for (int i = 0; i < tabOrder.size(); i++) {
            switch (tabOrder.get(i)) {
                case "premium":
                    // With the default order and no premium rows, the premium tab is dropped and
                    // the tabs become all, then recommendation.
                    if (mHasPremium) {
                        mPremiumListFragment = ProductListFragment.newInstance(mEntityType);
                        mPremiumListFragment.setPremium(true);
                        tabs.add(new Tab(ResourceManager.getString(R.string.tab_premium), mPremiumListFragment, mEntityType + " List Premium"));
                    }
                    break;

                case "all":
                    tabs.add(new Tab(ResourceManager.getString(R.string.tab_all), mAllListFragment, mEntityType + " List"));
                    break;

                case "recommendation":
                    if (mHasRecommendation) {
                        mRecommendationListFragment = ProductListFragment.newInstance(mEntityType);
                        mRecommendationListFragment.setRecommendation(true);
                        tabs.add(new Tab(ResourceManager.getString(R.string.tab_recommendation), mRecommendationListFragment, mScreenName + " List Recommendation"));
                    }
                    break;
            }
        }

        // Tabs are handed to the parent in the order they were built, which fixes their display
        // order.
        setTabs(tabs);
	}

    @Override
    protected void applySearch() {
        Analytics.sendFilterEvent(mScreenName, mSearch, mEntityName, mEntityType);

        // Nothing is forwarded unless the all-products list exists and is visible.
        if (mAllListFragment != null && mAllListFragment.isVisible()) {
            mAllListFragment.setSearch(mSearch);

            if (mHasPremium) {
                // Premium is set again after the search so this list keeps its premium-only
                // condition.
                mPremiumListFragment.setSearch(mSearch);
                mPremiumListFragment.setPremium(true);
            }

            if (mHasRecommendation) {
                mRecommendationListFragment.setSearch(mSearch);
                mRecommendationListFragment.setRecommendation(true);
            }
        }
    }

    @Override
    protected void applyFilter() {
        // Two analytics events are sent, one for the category ids and one for the favorite flag as
        // text.
        Analytics.sendFilterEvent(mScreenName, mFilterCategoryIds, mEntityName, mEntityType);
        Analytics.sendFilterEvent(mScreenName, String.valueOf(mFilterFavorite), mEntityName, mEntityType);

        if (mAllListFragment != null && mAllListFragment.isVisible()) {
            mAllListFragment.setFavorite(mFilterFavorite);
            mAllListFragment.setRecommendation(mFilterRecommendation);
            mAllListFragment.setCategoryIds(mFilterCategoryIds);
            mAllListFragment.update();

            if (mHasPremium) {
                mPremiumListFragment.setFavorite(mFilterFavorite);
                mPremiumListFragment.setRecommendation(mFilterRecommendation);
                mPremiumListFragment.setCategoryIds(mFilterCategoryIds);
                mPremiumListFragment.update();
            }

            if (mHasRecommendation) {
                mRecommendationListFragment.setFavorite(mFilterFavorite);
                // This list keeps its recommendation flag true whatever the filter's
                // recommendation setting is.
                mRecommendationListFragment.setRecommendation(true);
                mRecommendationListFragment.setCategoryIds(mFilterCategoryIds);
                mRecommendationListFragment.update();
            }
        }
    }
}
