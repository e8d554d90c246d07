/*
 * Shows one list of products for a list type, fetched page by page in a background task and
 * appended to an adapter-backed list. A fresh load resets to page zero and clears the rows.
 * Scrolling to the last row fetches the next page while more may exist. When the first page comes
 * back empty, the task queries again with its boolean argument false and marks the list as a
 * recommendation list, and later pages keep that mode. Category ids and the favorite and
 * recommendation flags are written to the saved state bundle and read back when the view is made
 * again.
 */
package net.lanranor.appgrade.product;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import java.util.ArrayList;

import net.lanranor.framework.app.StickyListFragment;
import net.lanranor.model.Config;
import net.lanranor.model.Product;
import net.lanranor.views.LoadingView;

public class ProductListFragment extends StickyListFragment {
    private View mView;
    private LoadingView mLoadingView;
    private ProductAdapter mListAdapter;

    /**
     * The single list shared with the adapter: loadItems clears it and updateProductList appends
     * each page to it.
     */
    private ArrayList<Product> mProducts = new ArrayList<>();
    /**
     * Zero-based page index passed to the query; zero marks a fresh load.
     */
    private long mCurrentPage;
    /**
     * Set by the background task when the first page needed the fallback query. It flips the query
     * argument for later pages and selects which empty view is shown.
     */
    private boolean mRecommendationList;
    private boolean mIsPremium = false;
    private String mCategoryIds;

    protected boolean mIsLoading;
    protected boolean mHasMoreItems;

    /**
     * Replaced by a new task for every load, because an AsyncTask instance can be executed only
     * once.
     */
    private ProductTask mProductTask = new ProductTask();

    public ProductListFragment() {
        // Required empty public constructor
    }

    public static ProductListFragment newInstance(String type) {
        ProductListFragment fragment = new ProductListFragment();
        Bundle args = new Bundle();
        args.putString("list_type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mListEntity = "product";
        // Reads the type that newInstance stored, so the fragment's arguments must be present
        // here.
        mListType = getArguments().getString("list_type");
        mListAdapter = new ProductAdapter(getActivity(), mProducts);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = super.onCreateView(inflater, container, savedInstanceState);
        mLoadingView = new LoadingView(getContext());

        if (savedInstanceState != null) {
            // Each restore defaults to the current field, so a missing key leaves whatever the
            // setters put in place.
            mCategoryIds = savedInstanceState.getString("mCategoryIds", mCategoryIds);
            mIsFavorite = savedInstanceState.getBoolean("mIsFavorite", mIsFavorite);
            mIsRecommendation = savedInstanceState.getBoolean("mIsRecommendation", mIsRecommendation);
        }

        // Loading runs each time the view is made, so a list shown again shows what the database holds.
        // The results are drawn by updateProductList in onPostExecute.
        loadItems();
        configureList();
        hideEmptyView();

        return mView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mCategoryIds", mCategoryIds);
        outState.putBoolean("mIsFavorite", mIsFavorite);
        outState.putBoolean("mIsRecommendation", mIsRecommendation);
    }

    /**
     * Builds only extra conditions, each beginning with AND so it can follow a base condition.
     * With no search and no premium flag the result is empty.
     */
    private String configureQuery() {
        String query = "";

        // The search term goes in through a placeholder rather than being inlined into the text.
        if (!TextUtils.isEmpty(mSearch))
            query += "" + " AND product.search_ascii LIKE ? ";

        if (mIsPremium)
            query += " AND product.premium = 1 ";

        return query;
    }

    private void configureList() {
        // Sticky fields
        mListView.setFastScrollEnabled(true);
        mListView.setAdapter(mListAdapter);

        // On Scroll Listener
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int listState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads the next page when the last row is on screen, no load is running, and the
                // last page was full. For example, first index 30 with 20 visible and 50 total
                // triggers it.
                if (!mIsLoading && mHasMoreItems && firstVisibleItem + visibleItemCount == totalItemCount)
                    loadMoreItems();
            }
        });

        // On an empty adapter the footer serves as a loading indicator; once rows exist it is
        // removed.
        if (mListAdapter.getCount() == 0)
            mListView.addFooterView(mLoadingView);
        else
            mListView.removeFooterView(mLoadingView);
    }

    @Override
    protected void update() {
        // Removing before adding keeps a single footer instead of stacking one per update.
        mListView.removeFooterView(mLoadingView);
        mListView.addFooterView(mLoadingView);
        loadItems();
    }

    public void setCategoryIds(String mCategoryIds) {
        this.mCategoryIds = mCategoryIds;
    }

    public void setPremium(boolean premium) {
        this.mIsPremium = premium;
    }

    public void setRecommendation (boolean recommendation) { this.mIsRecommendation = recommendation; }

    private void loadItems() {
        // Cancelling stops the old task's onPostExecute from running, so its rows are not appended
        // after the reset below.
        if (mIsLoading)
            mProductTask.cancel(true);

        mCurrentPage = 0;
        mProducts.clear();
        mListAdapter.updateData(mProducts);

        mProductTask = new ProductTask();
        mProductTask.execute();
    }

    protected void loadMoreItems() {
        // The page is advanced before the task starts, so the task queries the next page; the
        // scroll listener only calls this when no load is running.
        mCurrentPage++;
        mProductTask = new ProductTask();
        mProductTask.execute();
    }

    private void updateProductList(ArrayList<Product> products) {
        mListView.removeFooterView(mLoadingView);
        // Only a full page suggests more rows; a page shorter than COUNT_PER_PAGE ends paging and
        // leaves the footer removed.
        mHasMoreItems = (products.size() == Config.COUNT_PER_PAGE);

        if (mHasMoreItems)
            mListView.addFooterView(mLoadingView);

        if (products.size() > 0) {
            mProducts.addAll(products);
            mListAdapter.updateData(mProducts);
        }

        // If it's a Recommendation List, we just show the filters option if a filter is applied.
        if (mRecommendationList && mProducts.size() > 0)
            showEmptyView((!TextUtils.isEmpty(mSearch)) || !TextUtils.isEmpty(mCategoryIds), true);
        else if (mProducts.size() == 0)
            showEmptyView(!TextUtils.isEmpty(mSearch) || !TextUtils.isEmpty(mCategoryIds), false);
        else
            hideEmptyView();
    }

    private class ProductTask extends AsyncTask<Void, Void, ArrayList<Product>> {
        @Override
        protected void onPreExecute() {
            // Reset on the first page only, so later pages keep the fallback query and flag.
            if (mCurrentPage == 0)
                mRecommendationList = false;
            mIsLoading = true;
        }

        @Override
        protected ArrayList<Product> doInBackground(Void... params) {
            // The second argument is true for a normal load and false once the fallback flag is
            // set. The extra conditions are rebuilt from the current fields for every page.
            ArrayList<Product> products = Product.retrieveAllData(mCurrentPage, !mRecommendationList, mListType, configureQuery(), mIsFavorite, mIsRecommendation, mCategoryIds, mSearch);

            // Only an empty first page triggers the single retry. The flag is written here on the
            // background thread and read afterwards on the UI thread by updateProductList and
            // later tasks.
            if (mCurrentPage == 0 && products.size() == 0) {
                mRecommendationList = true;
                return Product.retrieveAllData(mCurrentPage, false, mListType, configureQuery(), mIsFavorite, mIsRecommendation, mCategoryIds, mSearch);
            }

            return products;
        }

        @Override
        protected void onPostExecute(ArrayList<Product> result) {
            // Runs on the UI thread, so the list and footer can be changed here; mIsLoading is
            // cleared only after the rows are added.
            updateProductList(result);
            mIsLoading = false;
        }
    }
}
