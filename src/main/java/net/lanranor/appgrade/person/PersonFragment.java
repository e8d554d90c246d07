/*
 * Hosts a tabbed list of people of one type, "speaker" when no arguments are given. On attach it
 * reads a tab order from configuration and builds a PersonListFragment for the "all" tab and, if
 * the database holds any recommendation for that type, one for the "recommendation" tab. Search
 * and filter changes from the base class are pushed into both lists, but only while the all-list
 * exists and is visible.
 */
package net.lanranor.appgrade.person;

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

public class PersonFragment extends EntityListFragment {
	private PersonListFragment mAllListFragment;
	private PersonListFragment mRecommendationListFragment;
	private boolean mHasRecommendation;

	public static PersonFragment newInstance(String type) {
		PersonFragment fragment = new PersonFragment();

		Bundle args = new Bundle();
		args.putString("type", type);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		mEntityName = "person";
		mEntityType = getArguments() != null ? getArguments().getString("type")
				: "speaker";

		List<String> tabOrderList;
		// Participants use the configured order with a "recommendation,all" default; other types
		// read "<type>_tab_order", and an empty result falls back to "all,recommendation".
		if (mEntityType.equals("participant")) {
			tabOrderList = ResourceManager.getConfigTabOrderList("recommendation,all");
		} else {
			tabOrderList = ResourceManager.getConfigList(mEntityType + "_tab_order");
		}

		if (tabOrderList.size() == 0) {
			tabOrderList = ResourceManager.getConfigTabOrderList("all,recommendation");
		}

		List<Tab> tabs = new ArrayList<Tab>();

		for (int i = 0; i < tabOrderList.size(); i++) {
			String tab = tabOrderList.get(i);

			// Names other than "all" and "recommendation" are skipped, so an unknown entry adds no
			// tab.
			switch (tab) {
				case "all":
					mAllListFragment = PersonListFragment.newInstance(mEntityType);
					tabs.add(new Tab(ResourceManager.getString(R.string.tab_all),
									mAllListFragment,
									mScreenName + " List"));
					break;
				case "recommendation":
					// Without any stored recommendation the tab is left out and mHasRecommendation
					// stays false, which also stops later search and filter calls from touching
					// the recommendation list.
					mHasRecommendation = AppgradeDatabase.getInstance().hasAnyRecommendation("person", mEntityType);

					if (mHasRecommendation) {
						mRecommendationListFragment = PersonListFragment.newInstance(mEntityType);
						mRecommendationListFragment.setRecommendation(true);
						tabs.add(new Tab(ResourceManager.getString(R.string.tab_recommendation),
								mRecommendationListFragment,
								mScreenName + " List Recommendation"));
					}
					break;
			}
		}

		setTabs(tabs);
	}

	@Override
	protected void applySearch() {
		Analytics.sendFilterEvent(mScreenName, mSearch, mEntityName, mEntityType);

		// Search reaches the recommendation list only through this branch, so it is not updated
		// while the all-list is hidden.
		if (mAllListFragment != null && mAllListFragment.isVisible()) {
			mAllListFragment.setSearch(mSearch);
			if (mHasRecommendation) {
				mRecommendationListFragment.setSearch(mSearch);
			}
		}
	}

	@Override
	protected void applyFilter() {
		Analytics.sendFilterEvent(mScreenName, mFilterCategoryIds, mEntityName, mEntityType);
		Analytics.sendFilterEvent(mScreenName, String.valueOf(mFilterFavorite), mEntityName, mEntityType);

		if (mAllListFragment != null && mAllListFragment.isVisible()) {
			mAllListFragment.setFavorite(mFilterFavorite);
			// The all-list takes the user's recommendation filter, whereas the recommendation list
			// is always forced to true below.
			mAllListFragment.setRecommendation(mFilterRecommendation);
			mAllListFragment.setCategoryIds(mFilterCategoryIds);
			mAllListFragment.update();

			if (mHasRecommendation) {
				mRecommendationListFragment.setFavorite(mFilterFavorite);
				mRecommendationListFragment.setRecommendation(true);
				mRecommendationListFragment.setCategoryIds(mFilterCategoryIds);
				mRecommendationListFragment.update();
			}
		}
	}

}
