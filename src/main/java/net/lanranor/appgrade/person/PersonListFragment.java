/*
 * Shows a paged list of persons read from the local database, filtered by search text, category
 * ids, a subtype value, an optional set of person ids and the favorite and recommendation flags.
 * onCreateView restores the filters, sets the action bar title and calls loadItems, which resets
 * paging and starts a PersonTask. Scrolling to the last row runs loadMoreItems for the next page,
 * but only while mIsLoading is false and mHasMoreItems is true. Each task result goes to
 * updatePersonList, which appends rows, toggles the loading footer and picks the empty view. If
 * the first page is empty, the task runs a second query and marks the list as a recommendation
 * list.
 */
package net.lanranor.appgrade.person;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.StickyListFragment;
import net.lanranor.model.Config;
import net.lanranor.model.Interaction;
import net.lanranor.model.Person;
import net.lanranor.util.ResourceManager;
import net.lanranor.util.SubtypeGetter;
import net.lanranor.views.LoadingView;

public class PersonListFragment extends StickyListFragment {

	private String mCategoryIds;
	private PersonAdapter _mAdapter;
	private LoadingView mLoadingView;
	/**
	 * An AsyncTask instance can run only once, so loadItems and loadMoreItems create a fresh task
	 * before each execute.
	 */
	private PersonTask mPersonTask = new PersonTask();
	/**
	 * Holds the rows of every page loaded so far and is handed to the adapter through updateData
	 * after each change.
	 */
	private ArrayList<Person> mPersonList = new ArrayList<Person>();
	private Interaction mInteraction;
	private View mView;
	/**
	 * Zero-based page index passed to Person.retrieveAllData; 0 means a fresh load.
	 */
	private long mCurrentPage;
	protected boolean mIsLoading;
	protected boolean mHasMoreItems;
	private long[] mPersonIds;
	/**
	 * Expanded into a list of values by SubtypeGetter.getAll; 0 means no subtype filter.
	 */
	private int mFilterSubtypes = 0;
	/**
	 * Set for the whole paging run when page 0 fell back to the second query in doInBackground.
	 */
	private boolean mRecommendationList;

	/**
	 * Create a new instance of PersonListFragment
	 */
	public static PersonListFragment newInstance(String listType) {
		PersonListFragment fragment = new PersonListFragment();
		Bundle args = new Bundle();
		args.putString("list_type", listType);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mListEntity = "person";
		// The arguments bundle is read without a null check, so the fragment must be created
		// through newInstance.
		this.mListType = getArguments().getString("list_type");
		this._mAdapter = new PersonAdapter(this.getActivity(), this.mPersonList);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = super.onCreateView(inflater, container, savedInstanceState);
		this.mLoadingView = new LoadingView(this.getContext());

		if (savedInstanceState != null) {
			// Each default is the current field value, so a missing key keeps whatever a setter
			// stored before the view was created.
			mCategoryIds = savedInstanceState.getString("mCategoryIds", mCategoryIds);
			mIsFavorite = savedInstanceState.getBoolean("mIsFavorite", mIsFavorite);
			mIsRecommendation = savedInstanceState.getBoolean("mIsRecommendation", mIsRecommendation);
			mFilterSubtypes = savedInstanceState.getInt("mFilterSubtypes", mFilterSubtypes);
		}
		
		if (isLikeQuantityScreen())
			showLikeQuantityTitle();
		// Runs after the like title, so when person ids are set this title wins, e.g. 3 ids give
		// "3 " followed by the string named mListType + "_title".
		if(mPersonIds != null && mPersonIds.length > 0)
			this.getBaseActivity().configureActionBar(mPersonIds.length + " " + ResourceManager.getString(mListType + "_title"));

		// loadItems empties the adapter first, so configureList always finds it empty here and
		// shows the loading footer.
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
		outState.putInt("mFilterSubtypes", mFilterSubtypes);
	}

	private void showLikeQuantityTitle() {
		// The cursor's row count for page 0 becomes the like count, so only its size is used.
		Cursor cursor = AppgradeDatabase.getInstance().retrieveAllPersonsByType(0L, true, mListType, mEventSlug, configureQuery(), mIsFavorite,
				mIsRecommendation, mCategoryIds, mInteraction, mSearch, false);

		this.mInteraction.setLikes(cursor.getCount());
		cursor.close();

		AppgradeDatabase.getInstance().updateBookmarkCount("like", this.mInteraction, this.mInteraction.getLikes());

		String description = "";
		// Exactly one like takes the singular string; 0 and 2 or more take the plural.
		if (this.mInteraction.getLikes() == 1)
			description = String.format(ResourceManager.getString(R.string.quantity_like_singular), this.mInteraction.getLikes());
		else
			description = String.format(ResourceManager.getString(R.string.quantity_like_plural), this.mInteraction.getLikes());

		this.getBaseActivity().configureActionBar(description);
	}

	private boolean isLikeQuantityScreen() {
		if (this.mInteraction == null)
			return false;
		// An interaction with id 0 is treated as having no like screen.
		if (this.mInteraction.getId() != 0)
			return true;
		else
			return false;
	}

	/**
	 * Each clause starts with AND so it can be appended to an existing WHERE. The search text is a
	 * ? placeholder, but the subtype and id lists are written in as numbers, e.g. ids {5, 9} add "
	 * AND person._id IN(5,9) ".
	 */
	private String configureQuery() {
		String querySubtypes = "";

		if (!TextUtils.isEmpty(mSearch))
			querySubtypes += " AND person.search_ascii LIKE ? ";

		if (mFilterSubtypes != 0)
			querySubtypes += " AND person.premium IN(" + separatesInNumbers(mFilterSubtypes) + ") ";

		if (mPersonIds != null && mPersonIds.length > 0)
			querySubtypes += " AND person._id IN(" + configurePersonIds() + ") ";

		return querySubtypes;
	}

	private String configurePersonIds() {
		String personIds = "";

		for (long id : mPersonIds) {
			personIds += id + ",";
		}

		// Drops the trailing comma, e.g. "5,9," becomes "5,9"; with an empty array substring(0,
		// -1) throws, so the caller checks the length first.
		return personIds.substring(0, personIds.length() - 1);
	}

	private void configureList() {
		this.mListView.setFastScrollEnabled(true);
		this.mListView.setAdapter(this._mAdapter);
		this.mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (!mIsLoading && mHasMoreItems) {
					// True once the last visible position reaches the last item the list reports.
					if ((firstVisibleItem + visibleItemCount) == (totalItemCount))
						loadMoreItems();
				}
			}
		});

		if (this._mAdapter.getCount() == 0)
			this.mListView.addFooterView(this.mLoadingView);
		else
			this.mListView.removeFooterView(this.mLoadingView);
	}

	private String separatesInNumbers(int subtypes) {
		List<Integer> list = SubtypeGetter.getAll(subtypes);

		String toQuery = String.valueOf(list.get(0));

		// The first value starts the string and each later one is added after ", ", e.g. [1, 4]
		// gives "1, 4".
		for (int i = 1; i < list.size(); i++) {
			toQuery = toQuery + ", " + list.get(i);
		}

		return toQuery;
	}

	@Override
	protected void update() {
		// The footer is removed before it is added again so only one copy is attached; on the like
		// screen nothing reloads.
		if (!this.isLikeQuantityScreen()) {
			this.mListView.removeFooterView(this.mLoadingView);
			this.mListView.addFooterView(this.mLoadingView);
			this.loadItems();
		}
	}

	public void setRecommendation(boolean status) {
		this.mIsRecommendation = status;
	}

	public void setCategoryIds(String ids) {
		this.mCategoryIds = ids;
	}

	public void setInteraction(Interaction interaction) {
		this.mInteraction = interaction;
	}

	public void setPersonIds(long[] personIds) {
		this.mPersonIds = personIds;
		this.mEventSlug = AppgradeApplication.getEventSlugWithUnifiedLogin();
	}

	private void loadItems() {
		// Cancelling keeps a stale task's onPostExecute from appending old rows after the list is
		// cleared.
		if (this.mIsLoading)
			this.mPersonTask.cancel(true);

		this.mCurrentPage = 0;
		this.mPersonList.clear();
		this._mAdapter.updateData(this.mPersonList);
		this.mPersonTask = new PersonTask();
		this.mPersonTask.execute();
	}

	protected void loadMoreItems() {
		// Called only from the scroll listener, which checks that no task is running.
		this.mCurrentPage++;
		this.mPersonTask = new PersonTask();
		this.mPersonTask.execute();
	}

	private void updatePersonList(ArrayList<Person> persons) {
		this.mListView.removeFooterView(this.mLoadingView);
		// A full page of 20 means there may be more to load
		this.mHasMoreItems = persons.size() == Config.COUNT_PER_PAGE;

		// A short page stops further scroll loads because the footer and mHasMoreItems both stay
		// off.
		if (mHasMoreItems)
			this.mListView.addFooterView(this.mLoadingView);

		if (persons.size() > 0) {
			this.mPersonList.addAll(persons);
			this._mAdapter.updateData(this.mPersonList);
		}

		// A fallback list that has rows still shows the empty view, passing true; hasFilter is
		// true when search, categories or subtypes are set.
		if (mRecommendationList && this.mPersonList.size() > 0) {
			boolean hasFilter = !TextUtils.isEmpty(mSearch) || !TextUtils.isEmpty(mCategoryIds) || mFilterSubtypes != 0;
			this.showEmptyView(hasFilter, true);
		} else if (this.mPersonList.size() == 0) {
			boolean hasFilter = !TextUtils.isEmpty(mSearch) || !TextUtils.isEmpty(mCategoryIds) || mFilterSubtypes != 0;
			this.showEmptyView(hasFilter, false);
		} else {
			this.hideEmptyView();
		}
	}

	/**
	 * Async task to retrieve persons page by page from the database
	 */
	private class PersonTask extends AsyncTask<Void, Void, ArrayList<Person>> {
		@Override
		protected void onPreExecute() {
			// The flag is reset on the first page; doInBackground sets it again only when the
			// fallback is used, and later pages keep it.
			if (mCurrentPage == 0)
				mRecommendationList = false;
			// Set on the UI thread before the background work starts, so the scroll listener
			// cannot start a second load for the same page.
			mIsLoading = true;
		}

		@Override
		protected ArrayList<Person> doInBackground(Void... params) {
			// On page 0 the flag is false, so the first query passes true; later pages reuse
			// whichever mode page 0 chose.
			ArrayList<Person> list  = Person.retrieveAllData(mCurrentPage, !mRecommendationList, mListType, mEventSlug, configureQuery(), 
																	mIsFavorite, mIsRecommendation, mCategoryIds, mInteraction, mSearch);
			// It's only a recommendation list if there were no participant results
			if (mCurrentPage == 0 && list.size() == 0){ 
				mRecommendationList = true;
				// The fallback result is returned even when it is empty too.
				return Person.retrieveAllData(mCurrentPage, false, mListType, mEventSlug, configureQuery(), 
						mIsFavorite, mIsRecommendation, mCategoryIds, mInteraction, mSearch);
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<Person> personList) {
			// Runs on the UI thread; mIsLoading is cleared only after the rows and footer are
			// updated.
			updatePersonList(personList);
			mIsLoading = false;
		}
	}

}
