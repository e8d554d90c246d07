/*
 * Shows a filter screen where the user picks categories and sets favorite and recommendation
 * toggles, then hands the choice back to the caller. onCreate reads the incoming selection from
 * intent extras, binds the views and styles the bars. It then builds one card for categories with
 * no parent, followed by one card per parent category that has subcategories. Every row checkbox
 * is kept in checkBoxesCategories, and its click listener edits mCategoryCheckedID, the shared
 * list of selected ids. Apply writes the selection back as a comma-separated id string and
 * finishes with RESULT_OK, while Clear unchecks everything and empties the list.
 */
package net.lanranor.appgrade.category;

import android.app.Activity;
import android.app.ActivityManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Category;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.ColoredTextView;

public class CategoryListActivity extends AppCompatActivity {

	/**
	 * Holds the row checkbox from both row builders, so cancelAllCheckedValues can reach every one
	 * of them.
	 */
	ArrayList<CheckBox> checkBoxesCategories = new ArrayList<>();
	/**
	 * Selected category ids. The list is seeded from the incoming extra, kept in step with the row
	 * checkboxes by MyOnClickListener, and turned back into a string by concatCategoryIds.
	 */
	List<Long> mCategoryCheckedID = new ArrayList<>();
	@Bind(R.id.apply_button) Button mApplyButton;
	@Bind(R.id.category_card_list) LinearLayout mCategoryCardLayout;
	@Bind(R.id.clear_button) Button mClearButton;
	@Bind(R.id.favorite_checkbox) CheckBox mFavoriteCheckBox;
	@Bind(R.id.favorite_label) TextView mFavoriteLabel;
	@Bind(R.id.filter_card_title) ColoredTextView mFilterCardTitle;
	/**
	 * Maps a parent category id to its subcategories. getSubcategories fills it before the parent
	 * cards are built.
	 */
	private HashMap<Long, List<Category>> mHashMap;
	@Bind(R.id.recommendation_checkbox) CheckBox mRecommendationCheckBox;
	@Bind(R.id.recommendation_label) TextView mRecommendationLabel;
	@Bind(R.id.recommendation_layout) LinearLayout mRecommendationLayout;
	@Bind(net.lanranor.condenast.R.id.toolbar) LinearLayout mToolbar;
	/**
	 * Intent extra keys. The three selection keys are read in onCreate and written back under the
	 * same names by closeActivity, so the caller reads its result with the keys it sent.
	 */
	public static final String PARAM_MODE = "MODE";
	public static final String PARAM_LINK = "LINK";
	public static final String PARAM_CATEGORY_IDS = "CATEGORY_IDS";
	public static final String PARAM_FAVORITE_SELECTED = "FAVORITE_SELECTED";
	public static final String PARAM_RECOMMENDATION_SELECTED = "RECOMMENDATION_SELECTED";

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category);
		ButterKnife.bind(this);

		Bundle bundle = getIntent().getExtras();
		// A missing bundle gives an empty string, while a bundle without the key gives null.
		// splitCategoryIds treats both as no selection.
		String concatCategoriesIds = (bundle != null) ? bundle.getString(PARAM_CATEGORY_IDS) : "";
		boolean isFavoriteSelected = (bundle != null) && bundle.getBoolean(PARAM_FAVORITE_SELECTED);
		boolean isRecommendationSelected = (bundle != null) && bundle.getBoolean(PARAM_RECOMMENDATION_SELECTED);

		// With no recommendations the toggle row is hidden, but its checked state is still set
		// here and returned later.
		if (Bookmark.getRecommendationCount() == 0) {
			mRecommendationLayout.setVisibility(View.GONE);
		}

		mFilterCardTitle.setText(ResourceManager.getString(R.string.filter_title));
		// This must run before the row builders below, because each row looks up its initial
		// checked state in this list. splitCategoryIds fills the existing field and returns it, so
		// the field keeps the same list object.
		mCategoryCheckedID = splitCategoryIds(concatCategoriesIds);
		mFavoriteCheckBox.setChecked(isFavoriteSelected);
		mFavoriteLabel.setText(ResourceManager.getString(R.string.favorite));
		mRecommendationCheckBox.setChecked(isRecommendationSelected);
		mRecommendationLabel.setText(ResourceManager.getString(R.string.tab_recommendation));

		configureActionBar();
		configureToolbar();
		// The call order fixes the card order: the parentless categories card comes first, then
		// one card per parent.
		createCategoryWithoutParentRows();
		createParentCategoryRows();
	}

	private void configureToolbar() {
		mToolbar.setBackgroundColor(AppgradeApplication.mainColor);
		mClearButton.setText(ResourceManager.getString(R.string.filter_clear));
		mClearButton.setBackgroundColor(AppgradeApplication.mainColor);
		mClearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				cancelAllCheckedValues();
			}
		});

		mApplyButton.setText(ResourceManager.getString(R.string.filter_apply));
		mApplyButton.setBackgroundColor(AppgradeApplication.mainColor);
		mApplyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				closeActivity();
			}
		});
	}

	/**
	 * Adds one card, titled with the categories label, holding a row for each category without a
	 * parent, filtered by the mode and link from the intent. If the query returns no rows, nothing
	 * is added, not even the header.
	 */
	private void createCategoryWithoutParentRows() {
		AppgradeDatabase database = AppgradeDatabase.getInstance();
		Cursor categoryList = database.retrieveNoParentCategory(getIntent().getStringExtra(PARAM_MODE), getIntent().getStringExtra(PARAM_LINK));

		if (categoryList.getCount() > 0) {
			View view = getLayoutInflater().inflate(R.layout.view_category, null);
			LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.linearLayoutTextViews);
			TextView textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
			textViewTitle.setText(ResourceManager.getString(R.string.filter_categories));
			textViewTitle.setTextColor(AppgradeApplication.listSectionColor);
			mCategoryCardLayout.addView(view);

			while (categoryList.moveToNext()) {
				View viewCategory = getLayoutInflater().inflate(R.layout.row_category, null);
				String color = categoryList.getString(categoryList.getColumnIndex("color"));
				String name = categoryList.getString(categoryList.getColumnIndex("name"));

				ImageView categoryColor = (ImageView) viewCategory.findViewById(R.id.category_color);
				TextView categoryId = (TextView) viewCategory.findViewById(R.id.category_id);
				CheckBox categoryCheck = (CheckBox) viewCategory.findViewById(R.id.checkBox_id);
				checkBoxesCategories.add(categoryCheck);

				// Color.parseColor throws IllegalArgumentException for a string it cannot parse,
				// so only non-empty values are tried. An empty color leaves the swatch background
				// untouched. SRC_ATOP tints the drawable's opaque pixels with the category color.
				if (!TextUtils.isEmpty(color)) {
					categoryColor.getBackground().setColorFilter(new PorterDuffColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_ATOP));
				}
				String name1 = categoryList.getString(categoryList.getColumnIndex("name"));
				Long id = categoryList.getLong(categoryList.getColumnIndex("_id"));
				categoryId.setText(name);
				// id is a boxed Long, so contains compares it by value against the ids parsed from
				// the extra.
				categoryCheck.setChecked(mCategoryCheckedID.contains(id));

				MyOnClickListener onClickListener = new MyOnClickListener(categoryList.getLong(categoryList.getColumnIndex("_id")), name1);
				categoryCheck.setOnClickListener(onClickListener);

				linearLayout.addView(viewCategory);
			}
		}
	}

	/**
	 * Builds one card per parent category, titled with the parent's name and listing its
	 * subcategories in cursor order. The parent query takes no mode or link, but a parent gets a
	 * card only when getSubcategories found at least one matching child for it, so other parents
	 * are skipped.
	 */
	private void createParentCategoryRows() {
		// Fills mHashMap, which the lookup below reads. Without this call, get would be called on
		// a null map.
		getSubcategories();

		AppgradeDatabase database = AppgradeDatabase.getInstance();
		Cursor superCategoryCursor = database.retrieveSuperCategoryByEntity();

		while (superCategoryCursor.moveToNext()) {
			Long superCategoryId = superCategoryCursor.getLong(superCategoryCursor.getColumnIndex("_id"));
			String superCategoryName = superCategoryCursor.getString(superCategoryCursor.getColumnIndex("name"));

			List<Category> subCategoriesList = mHashMap.get(superCategoryId);

			if (subCategoriesList != null) {
				View view = getLayoutInflater().inflate(R.layout.view_category, null);
				LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.linearLayoutTextViews);
				TextView textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
				textViewTitle.setText(superCategoryName);
				textViewTitle.setTextColor(AppgradeApplication.listSectionColor);
				mCategoryCardLayout.addView(view);

				for (Category category : subCategoriesList) {
					View viewCategory = getLayoutInflater().inflate(R.layout.row_category, null);
					ImageView categoryColor = (ImageView) viewCategory.findViewById(R.id.category_color);
					TextView categoryId = (TextView) viewCategory.findViewById(R.id.category_id);
					CheckBox categoryCheck = (CheckBox) viewCategory.findViewById(R.id.checkBox_id);
					checkBoxesCategories.add(categoryCheck);

					if (!TextUtils.isEmpty(category.getColor())) {
						categoryColor.getBackground().setColorFilter(new PorterDuffColorFilter(Color.parseColor(category.getColor()), PorterDuff.Mode.SRC_ATOP));
					}
					categoryId.setText(category.getName());
					categoryCheck.setChecked(mCategoryCheckedID.contains(category.getId()));

					MyOnClickListener onClickListener = new MyOnClickListener(category.getId(), category.getName());
					categoryCheck.setOnClickListener(onClickListener);

					linearLayout.addView(viewCategory);
				}
			}
		}
	}

	/**
	 * Appends each comma-separated id to mCategoryCheckedID and returns that same list; for
	 * example, "3,7" adds 3 and 7. Tokens are parsed as they are, so a blank or non-numeric token,
	 * as in "3, 7", makes parseLong throw NumberFormatException.
	 */
	private List<Long> splitCategoryIds(String concatCategoriesIds) {
		if (!TextUtils.isEmpty(concatCategoriesIds)) {
			String[] arrOfSubcategories = concatCategoriesIds.split(",");
			for (String s : arrOfSubcategories) {
				mCategoryCheckedID.add(Long.parseLong(s));
			}
		}
		return mCategoryCheckedID;
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Up navigation finishes without calling setResult, so the caller gets the default
			// canceled result and the edited selection is dropped.
			case android.R.id.home:
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Writes the current selection into the intent that started this activity and returns that
	 * intent as the result. Extras the caller sent, such as mode and link, therefore come back
	 * with it.
	 */
	public void closeActivity() {
		getIntent().putExtra(PARAM_FAVORITE_SELECTED, mFavoriteCheckBox.isChecked());
		getIntent().putExtra(PARAM_RECOMMENDATION_SELECTED, mRecommendationCheckBox.isChecked());
		getIntent().putExtra(PARAM_CATEGORY_IDS, concatCategoryIds());
		setResult(Activity.RESULT_OK, getIntent());
		super.finish();
	}

	/**
	 * Joins the selected ids with commas in selection order, the inverse of splitCategoryIds. For
	 * [3, 7] the loop builds "3,7," and the trailing comma is cut, giving "3,7". An empty list
	 * returns "".
	 */
	public String concatCategoryIds() {
		String str = "";
		if (mCategoryCheckedID.size() > 0) {
			for (Long categoryId : mCategoryCheckedID) {
				str += categoryId + ",";
			}
			str = str.substring(0, str.length() - 1);
		}
		return str;
	}

	/**
	 * setChecked on the row checkboxes does not fire their click listeners, so the id list is
	 * cleared explicitly to match the unchecked boxes.
	 */
	public void cancelAllCheckedValues() {
		for (int i = 0; i < checkBoxesCategories.size(); i++) {
			CheckBox check = checkBoxesCategories.get(i);
			check.setChecked(false);
		}
		mCategoryCheckedID.clear();
		mFavoriteCheckBox.setChecked(false);
		mRecommendationCheckBox.setChecked(false);
	}

	/**
	 * Colors the action bar and enables the up button that onOptionsItemSelected handles. On
	 * Lollipop and later it also colors the status bar and sets the recents entry's label, icon
	 * and color, APIs that do not exist below that level.
	 */
	@SuppressWarnings("deprecation")
	private void configureActionBar() {
		int mainColor = AppgradeApplication.mainColor;

		getSupportActionBar().setElevation(0);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(mainColor));
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(mainColor);
			ActivityManager.TaskDescription taskDesc = new ActivityManager.TaskDescription(ResourceManager.getString(R.string.app_name)
					, BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher), mainColor);
			setTaskDescription(taskDesc);
		}
	}

	/**
	 * Runs the subcategory query for the intent's mode and link and groups the rows by parent id
	 * into a fresh mHashMap, keeping cursor order within each list. A parent id seen for the first
	 * time gets a new list.
	 */
	private void getSubcategories() {
		mHashMap = new HashMap<>();
		AppgradeDatabase db = AppgradeDatabase.getInstance();
		Cursor cursor = db.retrieveSubcategoryByEntity(getIntent().getStringExtra(PARAM_MODE), getIntent().getStringExtra(PARAM_LINK));

		while (cursor.moveToNext()) {
			Category category = new Category();
			category.setId(cursor.getLong(cursor.getColumnIndex("_id")));
			category.setName(cursor.getString(cursor.getColumnIndex("name")));
			category.setInfo(cursor.getString(cursor.getColumnIndex("info")));
			category.setParent(cursor.getLong(cursor.getColumnIndex("parent")));
			category.setColor(cursor.getString(cursor.getColumnIndex("color")));
			category.setEventSlug(cursor.getString(cursor.getColumnIndex("event_slug")));

			List<Category> subcategories = mHashMap.get(category.getParent());
			if (subcategories == null) {
				subcategories = new ArrayList<>();
				mHashMap.put(category.getParent(), subcategories);
			}
			subcategories.add(category);
		}
	}

	/**
	 * Keeps mCategoryCheckedID in step with one row checkbox, identified by the category id passed
	 * to the constructor.
	 */
	public class MyOnClickListener implements View.OnClickListener {
		long id;
		String category;
		CheckBox checkBox;

		MyOnClickListener(long id, String category) {
			this.id = id;
			this.category = category;
		}

		/**
		 * A CheckBox has already toggled by the time its click listener runs, so isChecked gives
		 * the new state. v is the clicked checkbox itself, which findViewById returns when its own
		 * id matches. The contains checks keep the list free of duplicates, and removing by
		 * Long.valueOf removes the matching value rather than an index.
		 */
		@Override public void onClick(View v) {
			checkBox = (CheckBox) v.findViewById(R.id.checkBox_id);

			if (checkBox.isChecked()) {
				if (!mCategoryCheckedID.contains(id)) {
					mCategoryCheckedID.add(id);
				}

			} else if (mCategoryCheckedID.contains(id)) {
				mCategoryCheckedID.remove(Long.valueOf(id));
			}
		}
	}
}
