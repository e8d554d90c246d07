/*
 * List-screen base that adds search, a category filter and a date filter to the options menu.
 * Categories come from a database cursor. Dates are formatted start dates of "ongoing" entries,
 * with an "all" entry first. The category filter opens CategoryListActivity for a result and
 * stores the returned ids and flags; the date dialog parses the chosen label back into
 * milliseconds. Subclasses react through applySearch, applyFilter and applyDates. On creation,
 * either picker opens by itself when a per-entity-type flag is set and it has more than one
 * choice.
 */
package net.lanranor.framework.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import net.lanranor.R;
import net.lanranor.appgrade.category.CategoryListActivity;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.ResourceManager;
import net.lanranor.util.StringNormalizer;

public class EntityListFragment extends TabFragment {

    /**
     * Holds the normalized query text, not the raw text typed into the SearchView.
     */
    protected String mSearch = "";
    protected Cursor mCursorCategories;
    /**
     * Category ids are kept as one string. It is sent to and received from CategoryListActivity
     * under CATEGORY_IDS, and its format is set by that activity.
     */
    protected String mFilterCategoryIds = "";
    protected Boolean mFilterFavorite = false;
    protected Boolean mFilterRecommendation = false;
    /**
     * Index 0 is the "all dates" label; every later entry is a date formatted with
     * date_format_year.
     */
    private CharSequence[] mDateList;

    public static final int FILTER_REQUEST_CODE = 102;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cursor must be fetched before isCategoryFilterOpen reads its count, and the dates
        // before isDateFilterOpen reads their length.
        mCursorCategories = getCategoriesFromBD();
        if (isCategoryFilterOpen()) {
            showFilterCategories();
        }

        mDateList = getDatesFromBD();
        if (isDateFilterOpen())
            showFilterDates();
    }

    protected boolean isCategoryFilterOpen() {
        // The flag key is the entity type followed by "_category_filter_open". With only one
        // category, the picker does not open by itself.
        return ResourceManager.getFlag(mEntityType + "_category_filter_open") && mCursorCategories.getCount() > 1;
    }

    private boolean isDateFilterOpen() {
        return ResourceManager.getFlag(mEntityType + "_date_filter_open") && mDateList.length > 1;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.menu_search);
        final SearchView searchView = (SearchView) menuItem.getActionView();

        // Puts a stored query back into the expanded SearchView; clearFocus keeps the keyboard
        // from popping up.
        if (!TextUtils.isEmpty(mSearch)) {
            searchView.setQuery(mSearch, false);
            searchView.setIconified(false);
            searchView.clearFocus();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_menu_entity, menu);

        // Fetched again if null, so the counts below never dereference a missing cursor.
        if (mCursorCategories == null) {
            mCursorCategories = getCategoriesFromBD();
        }
        // The menu item is removed only when there are no categories, while opening by itself
        // needs two, so a single category still shows the filter item.
        if (mCursorCategories.getCount() == 0) {
            menu.removeItem(R.id.menu_filter);
        }

        if (mDateList == null) {
            mDateList = getDatesFromBD();
        }
        // Fewer than two entries means only the "all" label exists, so there is nothing to choose.
        if (mDateList.length < 2) {
            menu.removeItem(R.id.menu_calendar);
        }

        configureSearch(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_filter)
            showFilterCategories();
        else if (id == R.id.menu_calendar) {
            showFilterDates();
        }

        // Returns true for every item, including ones it does not handle, so the selection is
        // reported as consumed.
        return true;
    }

    private void showFilterDates() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(mDateList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                dialog.dismiss();
                // Item 0 is "all" and gives 0. A label that fails to parse also gives 0, so
                // applyDates sees it the same as "all".
                long date = 0;
                if (item != 0) {
                    try {
                        SimpleDateFormat df = new SimpleDateFormat(ResourceManager.getString(R.string.date_format_year), Locale.getDefault());
                        date = df.parse(mDateList[item].toString()).getTime();
                    } catch (ParseException e) {
                        date = 0;
                    }
                }
                applyDates(date);
            }
        });
        builder.setTitle(ResourceManager.getString(R.string.menu_dates));
        builder.show();

    }

    private CharSequence[] getDatesFromBD() {
        if (mEntityName.equals("ongoing")) {
            Cursor cursor = AppgradeDatabase.getInstance().retrieveOnGoingsDatesByType(mEntityType, "", 0);
            // Sized one larger than the row count to hold the "all" label in slot 0.
            mDateList = new CharSequence[cursor.getCount() + 1];
            SimpleDateFormat df = new SimpleDateFormat(ResourceManager.getString(R.string.date_format_year), Locale.getDefault());

            mDateList[0] = ResourceManager.getString(R.string.filter_date_all);

            int i = 1;
            while (cursor.moveToNext()) {
                // The column holds seconds and format takes milliseconds. getLong returns a long,
                // so 1000 * value is long arithmetic: for example, 1,500,000,000 s becomes
                // 1,500,000,000,000 ms with no int overflow.
                mDateList[i] = df.format(1000 * cursor.getLong(cursor.getColumnIndex("startdate")));
                i++;
            }
            cursor.close();

            // Writes the field as a side effect and also returns it, which onCreate assigns again.
            return mDateList;
        } else {
            // For any other entity the list is empty, so the calendar item is removed and the date
            // picker never opens by itself.
            return new CharSequence[0];
        }
    }

    protected Cursor getCategoriesFromBD() {
        return AppgradeDatabase.getInstance().retrieveCategoryByEntity(mEntityName, mEntityType);
    }


    protected void configureSearch(Menu menu) {

        final MenuItem searchItem = menu.findItem(R.id.menu_search);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setQueryHint(ResourceManager.getString(R.string.menu_search));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                KeyboardResources.hideKeyboard(getActivity());
                // Returning false leaves the SearchView's default submit handling in place after
                // the keyboard is hidden.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Compares the raw text with the stored normalized value. applySearch runs
                // whenever they differ, including when normalization alone makes them differ.
                if (!mSearch.equals(newText)) {
                    mSearch = StringNormalizer.normalize(newText);
                    applySearch();
                }
                return false;
            }
        });
    }

    private void showFilterCategories() {
        Intent filterIntent = new Intent(getActivity(), CategoryListActivity.class);
        filterIntent.putExtra("MODE", mEntityName);
        filterIntent.putExtra("LINK", mEntityType);
        filterIntent.putExtra("CATEGORY_IDS", mFilterCategoryIds);
        filterIntent.putExtra("FAVORITE_SELECTED", mFilterFavorite);
        filterIntent.putExtra("RECOMMENDATION_SELECTED", mFilterRecommendation);
        // The request code identifies this result in onActivityResult.
        startActivityForResult(filterIntent, FILTER_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == FILTER_REQUEST_CODE) {
                // Both extras are required. RECOMMENDATION_SELECTED is read with getBoolean, which
                // gives false when it is absent.
                if (data.hasExtra("CATEGORY_IDS") && data.hasExtra("FAVORITE_SELECTED")) {
                    mFilterCategoryIds = data.getExtras().getString("CATEGORY_IDS");
                    mFilterFavorite = data.getExtras().getBoolean("FAVORITE_SELECTED");
                    mFilterRecommendation = data.getExtras().getBoolean("RECOMMENDATION_SELECTED");
                    applyFilter();
                }
            }
        }
    }

    /**
     * The three apply hooks do nothing here; subclasses reload their lists with the current
     * search, filter or date.
     */
    protected void applySearch() {
    }

    protected void applyFilter() {
    }

    protected void applyDates(long date) {
    }

}
