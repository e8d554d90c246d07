/*
 * Shows recommended participants as a stack of swipeable cards and records each swipe through
 * BookmarkManager as a "recommendation" action with 0 for left and 1 for right. onCreateView
 * restores the filters, runs one participant query and turns its rows into Person objects. That
 * list feeds SwipeDeckAdapter, which fills each card with name, job title, about text, interests
 * and photo. The deck and an empty view share a FrameLayout, and the empty view is shown when the
 * query has no rows or the last card is swiped or tapped. The empty view and deck must be inflated
 * before the query runs, because the query step toggles their visibility.
 */
package net.lanranor.appgrade.person;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.daprlabs.cardstack.SwipeDeck;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.contentmanager.BookmarkManager;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.model.Person;
import net.lanranor.util.Placeholder;
import net.lanranor.util.ResourceManager;
import net.lanranor.util.SubtypeGetter;
import net.lanranor.views.ColoredTextView;
import net.lanranor.views.PersonCircleImageView;

public class PersonMatchFragment extends ContentFragment {

	private SwipeDeck mSwipeDeck;
	/**
	 * Loaded once in onCreateView and passed to the adapter as its data, so a swipe position
	 * indexes this list and the adapter's.
	 */
	private List<Person> mPersonArrayList;
	private View mPersonCard;
	private String mCategoryIds;
	private int mFilterSubtypes = 0;
	private boolean mIsRecommendation = false;
	/**
	 * Built only when the query returns rows; with no rows it stays null but no card is drawn.
	 */
	private DisplayImageOptions mImageOptions;
	private View mEmptyView;
	/**
	 * When non-empty, limits the query to these person ids.
	 */
	private long[] mPersonIds;
	protected String mListEntity;
	protected String mListType;
	protected boolean mIsFavorite = false;
	/**
	 * Starts as an empty string so the equals call in setSearch works before any search is set.
	 */
	protected String mSearch = "";

	/**
	 * Create a new instance of Person Fragment
	 */
	public static PersonMatchFragment newInstance() {
		PersonMatchFragment fragment = new PersonMatchFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		//Verifies if have saved state
		if (savedInstanceState != null) {
			// Each default is the current field value, so a missing key leaves the field
			// unchanged.
			mCategoryIds = savedInstanceState.getString("mCategoryIds", mCategoryIds);
			mIsFavorite = savedInstanceState.getBoolean("mIsFavorite", mIsFavorite);
			mIsRecommendation = savedInstanceState.getBoolean("mIsRecommendation", mIsRecommendation);
			mFilterSubtypes = savedInstanceState.getInt("mFilterSubtypes", mFilterSubtypes);
		}

		this.getBaseActivity().configureActionBar(ResourceManager.getString(R.string.tab_recommendation));
		this.getBaseActivity().setBannerBehavior(View.GONE);

		// Inflated without a parent; it is attached to the FrameLayout at the end of onCreateView.
		this.mEmptyView = LayoutInflater.from(this.getActivity()).inflate(R.layout.empty_layout, null);

		this.mPersonCard = inflater.inflate(R.layout.fragment_match_person, container, false);
		this.mSwipeDeck = (SwipeDeck) this.mPersonCard.findViewById(R.id.swipe_deck);
		
		// Must run after mEmptyView and mPersonCard exist, since the query step calls
		// showEmptyView or hideEmptyView.
		this.mPersonArrayList = getPersonListFromCursor(getParticipantsRecommended());
		
		final SwipeDeckAdapter adapter = new SwipeDeckAdapter(mPersonArrayList, this.getBaseActivity().getBaseContext());
		
		this.mSwipeDeck.setAdapter(adapter);
		this.mSwipeDeck.setEventCallback(new SwipeDeck.SwipeEventCallback() {
			@Override
			public void cardSwipedLeft(int position) {
				// Reloads the person by id for the current event and saves a left swipe with 0L
				// and 0; a right swipe saves 1L and 1.
				BookmarkManager.saveActionAsync(Person.retrieveData(mPersonArrayList.get(position).getId(), AppgradeApplication.getCurrentEventSlug()), 
												"recommendation", "", 0L, 0);
				// With 3 cards, swiping position 2 leaves the deck empty, so the empty view
				// replaces it.
				if (position == adapter.data.size() -1) showEmptyView();
			}

			@Override
			public void cardSwipedRight(int position) {
				BookmarkManager.saveActionAsync(Person.retrieveData(mPersonArrayList.get(position).getId(), AppgradeApplication.getCurrentEventSlug()), 
												"recommendation", "", 1L, 1);
				if (position == adapter.data.size() -1) showEmptyView();
			}

			@Override
			public void cardsDepleted() { }

			@Override
			public void cardActionDown() { }

			@Override
			public void cardActionUp() { }
		});
		
		// The empty view is added first and the deck on top; showEmptyView and hideEmptyView keep
		// only one of them visible.
		FrameLayout frameLayout = new FrameLayout(getActivity());
		frameLayout.addView(this.mEmptyView);
		frameLayout.addView(this.mPersonCard);
		
		return frameLayout;
	}

	public class SwipeDeckAdapter extends BaseAdapter {
		private List<Person> data;
		private Context context;
		
		public SwipeDeckAdapter(List<Person> data, Context context) {
			this.data = data;
			this.context = context;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the item id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A recycled card is refilled by showCardInfo, so only a missing view is inflated.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.card_match_recommendation, parent, false);				
			}
			showCardInfo(convertView, this.data, position);
			
			return convertView;
		}
		
		private void showCardInfo(View convertView, final List<Person> data, final int position) {
			TextView cardName = (TextView) convertView.findViewById(R.id.header_title_text_view);
			TextView cardPosition = (TextView) convertView.findViewById(R.id.header_description_text_view);
			TextView cardInterestTitle = (TextView) convertView.findViewById(R.id.interest_card_title);
			TextView cardInterests = (TextView) convertView.findViewById(R.id.interest_card_description);
			TextView cardAboutTitle = (TextView) convertView.findViewById(R.id.about_card_title);
			TextView cardAbout = (TextView) convertView.findViewById(R.id.about_card_description);
			PersonCircleImageView cardPhoto = (PersonCircleImageView) convertView.findViewById(R.id.drawer_header_person_picture);
			
			cardAboutTitle.setText(ResourceManager.getString(R.string.participant_about));
			cardInterestTitle.setText(ResourceManager.getString(R.string.participant_interests));
			cardName.setText(data.get(position).getName());

			ColoredTextView cardSkip = (ColoredTextView) convertView.findViewById(R.id.button_jump);
			cardSkip.setText(ResourceManager.getString(R.string.recommendation_card_skip));
			cardSkip.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Swipes whatever card is on top of the deck; the empty view appears when this
					// button belongs to the last card.
					mSwipeDeck.swipeTopCardLeft(500);
					if (position == data.size() -1) showEmptyView();
				}
			});

			ColoredTextView cardLike = (ColoredTextView) convertView.findViewById(R.id.button_like);
			cardLike.setText(ResourceManager.getString(R.string.recommendation_card_like));

			cardLike.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mSwipeDeck.swipeTopCardRight(500);
					if (position == data.size() -1) showEmptyView();
				}
			});
			
			// An empty job title hides the subtitle instead of leaving a blank line.
			if(data.get(position).getJobTitle().equals(""))
				cardPosition.setVisibility(View.GONE);
			else{
				cardPosition.setVisibility(View.VISIBLE);
				cardPosition.setText(data.get(position).getJobTitle());
			}
			
			if(data.get(position).getInfo().equals("")){
				cardAboutTitle.setVisibility(View.GONE);
				cardAbout.setVisibility(View.GONE);
			}else{
				cardAboutTitle.setVisibility(View.VISIBLE);
				cardAbout.setVisibility(View.VISIBLE);
				cardAbout.setText(data.get(position).getInfo());
			}
			
			// getInterests runs its database query again to fill the text when the first result is
			// not empty.
			if(getInterests(data.get(position)).equals("")){
				cardInterestTitle.setVisibility(View.GONE);
				cardInterests.setVisibility(View.GONE);
			}else
				cardInterests.setText(getInterests(data.get(position)));
			
			ImageLoader.getInstance().displayImage(data.get(position).getPhoto(), cardPhoto, mImageOptions);
		}

		/**
		 * Joins the name column of every category row with ", ", e.g. rows "Design" and "Music"
		 * give "Design, Music"; with no rows the result is "". The cursor is closed in both cases.
		 */
		private String getInterests(Person person) {
			String interests = "";
			Cursor cursor = AppgradeDatabase.getInstance().retrievePersonCategories(person.getId());	

			if(cursor.moveToFirst()){
				interests = cursor.getString(cursor.getColumnIndex("name"));

				while (cursor.moveToNext()) {
					interests = interests + ", " + cursor.getString(cursor.getColumnIndex("name"));
				}
			}
			cursor.close();
			return interests;
		}
	}
	
	/**
	 * Hides the deck and sets the title and description text each time it is called.
	 */
	protected void showEmptyView() {
		String title =  ResourceManager.getString(R.string.recommendation_empty_title);
		String description	= ResourceManager.getString(R.string.recommendation_empty_description);	

		this.mEmptyView.setVisibility(View.VISIBLE);
		this.mPersonCard.setVisibility(View.GONE);

		((ColoredTextView) this.mEmptyView.findViewById(R.id.empty_title)).setText(title);
		((TextView) this.mEmptyView.findViewById(R.id.empty_description)).setText(description);
	}

	protected void hideEmptyView() {
		this.mEmptyView.setVisibility(View.GONE);
		this.mPersonCard.setVisibility(View.VISIBLE);
	}

	public void setSearch(String search) {
		// Calls update only when the search text changes, so passing the same text again does
		// nothing.
		if (!this.mSearch.equals(search)) {
			this.mSearch = search;
			this.update();
		}
	}

	/**
	 * @return the mIsFavorite
	 */
	public boolean isFavorite() {
		return mIsFavorite;
	}

	/**
	 * @param mIsFavorite
	 *            the mIsFavorite to set
	 */
	public void setFavorite(boolean mIsFavorite) {
		this.mIsFavorite = mIsFavorite;
	}

	private Cursor getParticipantsRecommended(){
		// Queries the "participant" type with the extra clauses from configureQuery, passing the
		// category ids and search text.
		Cursor cursor = AppgradeDatabase.getInstance().retrieveAllPersonsByType("participant", configureQuery(), false,
										   true, mCategoryIds, null, mSearch, false);

		// An empty result shows the empty view; otherwise the deck is shown and the image options
		// get person placeholders for loading, empty and failed images.
		if(cursor.getCount() == 0) showEmptyView();
		else{
			hideEmptyView();		
			mImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).showImageOnLoading(Placeholder.loadingPersonImage())
				.showImageForEmptyUri(Placeholder.emptyPersonImage())
				.showImageOnFail(Placeholder.emptyPersonImage()).build();
		}			
		
		return cursor;
	}

	private List<Person> getPersonListFromCursor(Cursor cursor) {
		List<Person> participants = new ArrayList<Person>();

		// Walks every row from the cursor's start and loads the full Person for each _id with the
		// current event slug.
		while (cursor.moveToNext()) {
			participants.add(Person.retrieveData(cursor.getLong(cursor.getColumnIndex("_id")), AppgradeApplication.getCurrentEventSlug()));
		}		

		return participants;
	}
	
	/**
	 * Clauses start with AND so they can be appended to a WHERE. The search stays a ? placeholder,
	 * but subtype and id values are written in as numbers.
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
	
	private String separatesInNumbers(int subtypes) {
		List<Integer> list = SubtypeGetter.getAll(subtypes);

		// The first value starts the string and each later one follows ", ", e.g. [2, 3] gives "2,
		// 3".
		String toQuery = String.valueOf(list.get(0));

		for (int i = 1; i < list.size(); i++) {
			toQuery = toQuery + ", " + list.get(i);

		}

		return toQuery;
	}
	
	private String configurePersonIds() {
		String personIds = "";

		for (long id : mPersonIds) {
			personIds += id + ",";
		}

		// Drops the trailing comma; configureQuery calls this only for a non-empty array, since an
		// empty one would give substring(0, -1).
		return personIds.substring(0, personIds.length() - 1);
	}
}
