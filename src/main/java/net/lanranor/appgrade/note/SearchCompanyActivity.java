/*
 * Lets the user pick a company from a searchable list and returns its id to the caller as an
 * activity result. On creation the list shows every company from AppgradeDatabase. Each change or
 * submit of the search text normalizes the query and reloads the list from a match query through
 * loadList, which swaps in a new cursor adapter. Tapping a row puts that row's id under COMPANY_ID
 * into the starting intent, returns it with RESULT_OK, hides the keyboard and finishes.
 */
package net.lanranor.appgrade.note;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.util.DpiToPixelConverter;
import net.lanranor.util.ResourceManager;
import net.lanranor.util.StringNormalizer;

public class SearchCompanyActivity extends AppCompatActivity {

    public static final int SEARCH_REQUEST_CODE = 200;
    /**
     * Extra key under which the chosen company id is returned; the value is stored as a long.
     */
    public static final String COMPANY_ID = "companyId";
    private ListView mListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_company);
        mListView = (ListView) findViewById(R.id.listView);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(ResourceManager.getTitle("exhibitor"));
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(AppgradeApplication.mainColor));
        }
        // Only the sides are padded, by DpiToPixelConverter.convert(this, 16). The outside-overlay
        // scrollbar style draws the scrollbar at the view's edge over that padding.
        int padding = DpiToPixelConverter.convert(this,16);
        mListView.setPadding(padding, 0, padding, 0);
        mListView.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id comes from the cursor's _id column, which CursorAdapter requires.
                // Reusing getIntent() returns any extras the caller supplied along with this one.
                getIntent().putExtra(COMPANY_ID, id);
                setResult(RESULT_OK, getIntent());
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden before finishing because the search view may still have
                // focus.
                inputManager.hideSoftInputFromWindow(mListView.getApplicationWindowToken(), 0);
                finish();
            }
        });
        AppgradeDatabase database = AppgradeDatabase.getInstance();
        loadList(database.retrieveAllCompanies());
    }

    /**
     * A new adapter and cursor replace the old ones on every query; the old cursor is closed
     * here.
     */
    private void loadList(Cursor cursor) {
        // The old adapter is captured before setAdapter, which would make getAdapter return the
        // new one. On the first call there is no adapter, instanceof on null gives false, and
        // nothing is closed.
        CursorAdapter oldAdapter = mListView.getAdapter() instanceof CursorAdapter
                ? (CursorAdapter) mListView.getAdapter() : null;
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, cursor,
                new String[] {"name"}, new int[] {android.R.id.text1}, CursorAdapter.FLAG_AUTO_REQUERY);
        mListView.setAdapter(adapter);
        // Releasing the old cursor only after the list holds the new adapter keeps the list from
        // ever reading a closed cursor.
        if (oldAdapter != null) {
            oldAdapter.changeCursor(null);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // Clears the search text each time the menu is prepared; false means the empty query is
        // not submitted.
        searchView.setQuery("", false);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_company_search, menu);
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // The query is normalized before logging so that the analytics event and the
                // database match use the same form.
                query = StringNormalizer.normalize(query);
                Analytics.sendSearchEvent("Exhibitor Search", query, "company", "exhibitor");
                query = StringNormalizer.normalize(query);
                AppgradeDatabase database = AppgradeDatabase.getInstance();
                loadList(database.getCompaniesMatches(query));
                // Returning false leaves the default submit handling to SearchView.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each text change runs a new database query and replaces the list's cursor
                // through loadList.
                newText = StringNormalizer.normalize(newText);
                AppgradeDatabase database = AppgradeDatabase.getInstance();
                loadList(database.getCompaniesMatches(newText));
                return false;
            }
        });
        return true;
    }
}
