/*
 * Shows a paged list of OnGoing entries, narrowed by an option (favorite, past or upcoming),
 * search text, category ids and one chosen day. onCreate reads the arguments, restores the filters
 * and starts the first load. loadItems restarts at page 0 with an empty list, and scrolling to the
 * bottom calls loadMoreItems for the next page while mHasMoreItems is set. Each page is fetched by
 * an OnGoingTask that builds its SQL filter with configureQuery and hands the rows to
 * updateOnGoingList, which appends them and manages the loading footer and the empty view.
 */
package net.lanranor.appgrade.ongoing;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import java.util.ArrayList;
import java.util.Calendar;

import net.lanranor.framework.app.StickyListFragment;
import net.lanranor.model.Config;
import net.lanranor.model.OnGoing;
import net.lanranor.views.LoadingView;

public class OnGoingListFragment extends StickyListFragment {

  /**
   * These values are read into mOpt; any other value adds no option condition in configureQuery.
   */
  public static final int OPT_FAVORITE = 1;
  public static final int OPT_PAST = 2;
  public static final int OPT_UPCOMING = 3;

  private static final String OPT_FILTER = "option_filter";

  /**
   * Holds the latest task so that loadItems can cancel it when a reload starts while a load is
   * still running.
   */
  private OnGoingTask mOnGoingTask = new OnGoingTask();

  private int mOpt;
  private ArrayList<OnGoing> mOnGoings = new ArrayList<OnGoing>();
  private OnGoingAdapter mListAdapter;
  private LoadingView mLoadingView;
  private View mView;
  /**
   * Milliseconds inside the day to filter on, where 0 means no day filter; setCategoryIds and
   * setOptions each clear the other filter, so day and category never apply together.
   */
  private long mDate = 0;

  private String mCategoryIds;
  /**
   * Set when page 0 came back empty and the fallback query was used; later pages reuse its
   * negation as the second query argument, and onPreExecute clears it for each page-0 load.
   */
  private boolean mRecommendationList;
  private long mCurrentPage;
  protected boolean mHasMoreItems;
  protected boolean mIsLoading;

  /**
   * onCreate reads both values from the arguments, so the fragment has to be built through this
   * factory.
   */
  public static OnGoingListFragment newInstance(String listType, int opt) {
    OnGoingListFragment fragment = new OnGoingListFragment();
    Bundle args = new Bundle();
    args.putString("list_type", listType);
    args.putInt(OPT_FILTER, opt);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mListEntity = "ongoing";
    mListType = getArguments().getString("list_type");

    mOpt = getArguments().getInt(OPT_FILTER);

    // The adapter is given the same list that loadItems clears and updateOnGoingList fills.
    mListAdapter = new OnGoingAdapter(getActivity(), mOnGoings);
    // Restores filter state saved in onSaveInstanceState before the first load; absent keys keep
    // the current values.
    if (savedInstanceState != null) {
      mCategoryIds = savedInstanceState.getString("mCategoryIds", mCategoryIds);
      mDate = savedInstanceState.getLong("mDate", mDate);
      mIsFavorite = savedInstanceState.getBoolean("mIsFavorite", mIsFavorite);
      mIsRecommendation = savedInstanceState.getBoolean("mIsRecommendation", mIsRecommendation);
    }
    loadItems();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    mView = super.onCreateView(inflater, container, savedInstanceState);
    mLoadingView = new LoadingView(getContext());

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
    outState.putLong("mDate", mDate);
  }

  /**
   * Returns extra SQL conditions, each starting with " AND ". Past and upcoming compare enddate
   * with the current time in epoch seconds, e.g. 1,700,000,000,123 ms becomes "enddate <
   * 1700000000". The favorite option adds no SQL and sets the inherited mIsFavorite flag instead.
   * For search only a ? placeholder is added, and mSearch is passed to retrieveAllData separately.
   */
  private String configureQuery() {
    String query = "";
    switch (mOpt){
      case OPT_FAVORITE:
        mIsFavorite = true;
        break;
      case OPT_PAST:
        query += " AND ongoing.enddate < " + Calendar.getInstance().getTimeInMillis() / 1000L;
        break;
      case OPT_UPCOMING:
        query += " AND ongoing.enddate > " + Calendar.getInstance().getTimeInMillis() / 1000L;
        break;
      default:
        break;
    }

    if(!TextUtils.isEmpty(mSearch)){
      query += " AND ongoing.search_ascii LIKE ? ";
    }

    if(mDate != 0){
      query += queryFilterDate();
    }
    return query;
  }

  /**
   * Builds start and end bounds for mDate's day in the device's default time zone; the millisecond
   * field stays as in mDate and is dropped by the division by 1000.
   */
  private String queryFilterDate() {
    Calendar calendar1 = Calendar.getInstance();
    calendar1.setTimeInMillis(mDate);
    calendar1.set(Calendar.HOUR_OF_DAY, 0);
    calendar1.set(Calendar.MINUTE, 0);
    calendar1.set(Calendar.SECOND, 0);

    Calendar calendar2 = Calendar.getInstance();
    calendar2.setTimeInMillis(mDate);
    calendar2.set(Calendar.HOUR_OF_DAY, 23);
    calendar2.set(Calendar.MINUTE, 59);
    calendar2.set(Calendar.SECOND, 59);

    // Both bounds are in epoch seconds; the upper one is strict, so an entry starting exactly at
    // 23:59:59 of the chosen day is excluded.
    return " AND ongoing.startdate >= " + calendar1.getTimeInMillis() / 1000L
        + " AND ongoing.startdate < " + calendar2.getTimeInMillis() / 1000L;
  }

  private void configureList() {
    mListView.setFastScrollEnabled(true);
    mListView.setAdapter(mListAdapter);
    mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView absListView, int i) {
      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (!mIsLoading) {
          // Triggers once the last row is visible, e.g. first visible 14 plus 6 visible rows
          // equals a total of 20.
          if (mHasMoreItems && firstVisibleItem + visibleItemCount == totalItemCount) {
            loadMoreItems();
          }
        }
      }
    });

    // A new or empty adapter shows the loading footer while the load started in onCreate runs.
    if (mListAdapter.getCount() == 0) {
      mListView.addFooterView(mLoadingView);
    } else {
      mListView.removeFooterView(mLoadingView);
    }
  }

  @Override
  public void update() {
    // The footer is removed before it is added, so only one footer is attached before the reload
    // from page 0.
    mListView.removeFooterView(mLoadingView);
    mListView.addFooterView(mLoadingView);
    loadItems();
  }

  public void setRecommendation(boolean recommendation) {
    mIsRecommendation = recommendation;
  }

  /**
   * Like setCategoryIds, this only stores the filter; it applies on the next load.
   */
  public void setOptions(long date) {
    mCategoryIds = "";
    mDate = date;
  }

  public void setCategoryIds(String filterCat) {
    mDate = 0;
    mCategoryIds = filterCat;
  }

  /**
   * Cancels a running task, empties the shared list and refreshes the adapter before it starts a
   * fresh page-0 task.
   */
  private void loadItems() {
    if(mIsLoading){
      mOnGoingTask.cancel(true);
    }
    mCurrentPage = 0;
    mOnGoings.clear();
    mListAdapter.updateData(mOnGoings);
    mOnGoingTask = new OnGoingTask();
    mOnGoingTask.execute();
  }

  /**
   * Keeps the list, so the new page is appended; the scroll listener calls this only while no load
   * runs.
   */
  protected void loadMoreItems() {
    mCurrentPage++;
    mOnGoingTask = new OnGoingTask();
    mOnGoingTask.execute();
  }

  private class OnGoingTask extends AsyncTask<Void, Void, ArrayList<OnGoing>> {

    @Override
    protected void onPreExecute() {
      if (mCurrentPage == 0)
        mRecommendationList = false;
      mIsLoading = true;
    }

    @Override
    protected ArrayList<OnGoing> doInBackground(Void... voids) {
      // At page 0 the second argument is true, because onPreExecute has just cleared
      // mRecommendationList.
      ArrayList<OnGoing> ongoings = OnGoing.Companion.retrieveAllData(mCurrentPage, !mRecommendationList, mListType, configureQuery(), mIsFavorite, mIsRecommendation, mCategoryIds, mSearch);
      // An empty upcoming recommendation list switches mOpt to past and retries; the change stays
      // for later loads.
      if(mCurrentPage == 0 && mIsRecommendation){
        if(mOpt == OPT_UPCOMING && ongoings.size() == 0){
          mOpt = OPT_PAST;
          ongoings = OnGoing.Companion.retrieveAllData(mCurrentPage, true, mListType, configureQuery(), mIsFavorite, mIsRecommendation, mCategoryIds, mSearch);
        }
      }
      // If page 0 is still empty, the fallback query runs with false and the list is marked so
      // that later pages and updateOnGoingList use the same mode.
      if (mCurrentPage == 0 && ongoings.size() == 0) {
        mRecommendationList = true;
        return OnGoing.Companion.retrieveAllData(mCurrentPage, false, mListType, configureQuery(), mIsFavorite, mIsRecommendation, mCategoryIds, mSearch);
      }

      return ongoings;
    }

    @Override
    protected void onPostExecute(ArrayList<OnGoing> ongoings) {
      updateOnGoingList(ongoings);
      mIsLoading = false;
    }
  }

  private void updateOnGoingList(ArrayList<OnGoing> ongoings) {
    // The footer is added back only when the page was full, so it also marks that more pages may
    // follow.
    mListView.removeFooterView(mLoadingView);
    // A full page of 20 items means more may follow
    mHasMoreItems = ongoings.size() == Config.COUNT_PER_PAGE;
    if (mHasMoreItems) {
      mListView.addFooterView(mLoadingView);
    }

    if(ongoings.size() > 0) {
      mOnGoings.addAll(ongoings);
      mListAdapter.updateData(mOnGoings);
    }

    // Fallback rows are shown with the empty view in recommendation mode; filtered reports whether
    // search, category or day narrowed the query.
    if(mRecommendationList  && mOnGoings.size() > 0) {
      boolean filtered = !TextUtils.isEmpty(mSearch) || !TextUtils.isEmpty(mCategoryIds) || mDate != 0;
      showEmptyView(filtered, true);
    } else if(mOnGoings.size() == 0){
      boolean filtered = !TextUtils.isEmpty(mSearch) || !TextUtils.isEmpty(mCategoryIds) || mDate != 0;
      showEmptyView(filtered, false);
    } else {
      hideEmptyView();
    }
  }

}
