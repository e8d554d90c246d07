/*
 * Shows a paged list of companies of one type, fetched off the UI thread and extended as the user
 * scrolls to the end. Search text, the premium flag, favourite, recommendation and category ids
 * shape each fetch. loadItems restarts from page 0 and loadMoreItems asks for the next page. If
 * the first page comes back empty, the task fetches it again with the second query argument set to
 * false, records that in mRecommendationList, and keeps that mode for later pages. A loading
 * footer shows while a load runs or more pages are expected.
 */
package net.lanranor.appgrade.company;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import java.util.ArrayList;

import net.lanranor.framework.app.StickyListFragment;
import net.lanranor.model.Company;
import net.lanranor.model.Config;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.LoadingView;

public class CompanyListFragment extends StickyListFragment {
    private View mView;

    private LoadingView mLoadingView;
    /**
     * A fresh task is made for every load, because an AsyncTask instance can be executed only
     * once.
     */
    private CompanyTask mCompanyTask = new CompanyTask();
    private String mCategoryIds;

    private boolean mIsPremium;

    private CompanyAdapter mListAdapter;
    private ArrayList<Company> mCompanies = new ArrayList<Company>();
    /**
     * Zero-based page index passed to the query; loadItems resets it and loadMoreItems advances
     * it.
     */
    private long mCurrentPage;
    protected boolean mIsLoading;
    /**
     * True when the last page came back full, which lets the scroll listener ask for the next one.
     */
    protected boolean mHasMoreItems;
    /**
     * True once the first page had to be refetched in the second mode; later pages reuse it, and
     * updateCompanyList uses it to choose the empty view.
     */
    private boolean mRecommendationList;

    public static CompanyListFragment newInstance(String type) {
        CompanyListFragment fragment = new CompanyListFragment();

        Bundle args = new Bundle();
        args.putString("list_type", type);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.mListEntity = "company";
        // Depends on the "list_type" argument that newInstance sets.
        this.mListType = getCompanyType();
        this.mListAdapter = new CompanyAdapter(getActivity(), mCompanies);
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.mView = super.onCreateView(inflater, container, savedInstanceState);
		this.mLoadingView = new LoadingView(getContext());

        if (savedInstanceState != null) {
            // Restored before loadItems below so the first fetch uses the saved filters; a missing
            // key keeps the current value.
            this.mCategoryIds = savedInstanceState.getString("mCategoryIds", this.mCategoryIds);
            this.mIsFavorite = savedInstanceState.getBoolean("mIsFavorite", this.mIsFavorite);
            this.mIsRecommendation = savedInstanceState.getBoolean("mIsRecommendation", this.mIsRecommendation);
        }

        // Loading runs each time the view is made, so a list shown again shows what the database holds.
        loadItems();
        configureList();
        hideEmptyView();

		return this.mView;
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mCategoryIds", this.mCategoryIds);
        outState.putBoolean("mIsFavorite", this.mIsFavorite);
        outState.putBoolean("mIsRecommendation", this.mIsRecommendation);
    }

	/**
	 * Returns extra conditions, each starting with AND, or an empty string when there is no search
	 * and no premium flag. E.g. search "abc" with premium gives " AND company.search_ascii LIKE ?
	 * " followed by " AND company.premium = 1 ".
	 */
	private String configureQuery() {
		String query = "";

        if (!TextUtils.isEmpty(this.mSearch)) {
            query += query + " AND " + "company" + "." + "search_ascii" + " LIKE ? ";
        }

        if (this.mIsPremium) {
            query += " AND company.premium = 1 ";
        }

		return query;
	}
	
	private void configureList() {
        this.mListView.setFastScrollEnabled(true);
        this.mListView.setAdapter(this.mListAdapter);
        this.mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last visible row is the last item, e.g. rows 10 to 19 visible out
                // of 20 gives 10 + 10 == 20. mIsLoading stops a second request while a page is
                // still loading.
                if (!mIsLoading && mHasMoreItems && (firstVisibleItem + visibleItemCount == totalItemCount)) {
                    loadMoreItems();
                }
            }

        });

        // An empty adapter shows the loading footer; one with rows drops it.
        if (this.mListAdapter.getCount() == 0) {
            this.mListView.addFooterView(this.mLoadingView);
        } else {
            this.mListView.removeFooterView(this.mLoadingView);
        }
	}

    @Override
    protected void update() {
        // Removing before adding leaves a single footer; loadItems then restarts from page 0 with
        // the current filters.
        this.mListView.removeFooterView(this.mLoadingView);
        this.mListView.addFooterView(this.mLoadingView);
        loadItems();
    }

	public boolean isPremium() {
		return this.mIsPremium;
	}

	public void setPremium(boolean isPremium) {
		this.mIsPremium = isPremium;
	}

    public void setRecommendation(boolean isRecommendation) {
        this.mIsRecommendation = isRecommendation;
    }

    public void setCategoryIds(String categories) {
        this.mCategoryIds = categories;
    }

    private void loadItems() {
        if (this.mIsLoading) {
            // Cancelling the running task means its page is not added to the list that is about to
            // be cleared.
            this.mCompanyTask.cancel(true);
        }

        this.mCurrentPage = 0;
        // The adapter is emptied right away, so old rows vanish before the new first page arrives.
        this.mCompanies.clear();
        this.mListAdapter.updateData(this.mCompanies);
        this.mCompanyTask = new CompanyTask();
        this.mCompanyTask.execute();
    }

    protected void loadMoreItems() {
        // Called only from the scroll listener, when no load is running and the last page was
        // full.
        this.mCurrentPage += 1;
        this.mCompanyTask = new CompanyTask();
        this.mCompanyTask.execute();
    }

    private class CompanyTask extends AsyncTask<Void, Void, ArrayList<Company>> {

        @Override
        protected void onPreExecute() {
            // Reset on the first page only; a first page that came back empty sets it again.
            if (mCurrentPage == 0)
                mRecommendationList = false;
            // Set on the UI thread before the background work starts, so scrolling cannot start
            // another page in between.
            mIsLoading = true;
        }

        @Override
        protected ArrayList<Company> doInBackground(Void... voids) {
            // The second argument is true until the first-page fallback has been taken.
            ArrayList<Company> list = Company.retrieveAllData(
                    mCurrentPage, !mRecommendationList, mListType, configureQuery(), mIsFavorite, mIsRecommendation, mCategoryIds, mSearch
            );

            // Only the first page falls back; later pages keep the query mode it chose.
            if (mCurrentPage == 0 && list.size() == 0) {
                mRecommendationList = true;
                return Company.retrieveAllData(mCurrentPage, false, mListType, configureQuery(), mIsFavorite, mIsRecommendation, mCategoryIds, mSearch);
            }

            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<Company> list) {
            // Runs on the UI thread, where the list and its footer may be changed.
            updateCompanyList(list);
            mIsLoading = false;
        }

    }
	
	private void updateCompanyList(ArrayList<Company> companies) { 
        mListView.removeFooterView(mLoadingView);

        // E.g. with COUNT_PER_PAGE at 20, a 20-row page keeps the footer and paging on, while a
        // 7-row page drops the footer and ends paging.
        mHasMoreItems = companies.size() == Config.COUNT_PER_PAGE;
        if (mHasMoreItems) {
            mListView.addFooterView(mLoadingView);
        }

        if (companies.size() > 0) {
            mCompanies.addAll(companies);
            mListAdapter.updateData(mCompanies);
        }

        // The first flag says whether a search or category filter is active. The second is true
        // only when rows came from the fallback mode; no rows at all pass false.
        if (mRecommendationList && mCompanies.size() > 0) {
            showEmptyView(!TextUtils.isEmpty(mSearch) || !TextUtils.isEmpty(mCategoryIds), true);
        } else if ( mCompanies.size() == 0) {
            showEmptyView(!TextUtils.isEmpty(mSearch) || !TextUtils.isEmpty(mCategoryIds), false);
        } else {
            hideEmptyView();
        }
	}

    /**
     * Uses the alias stored under "alias_" plus the type. Without one, the type is wrapped in
     * single quotes, e.g. exhibitor becomes 'exhibitor'.
     */
    private String getCompanyType() {
        String type = getArguments().getString("list_type");

        String alias = ResourceManager.getAlias("alias_" + type);
        if (TextUtils.isEmpty(alias)) {
            return "'" + type + "'";
        }

        return alias;
    }
}
