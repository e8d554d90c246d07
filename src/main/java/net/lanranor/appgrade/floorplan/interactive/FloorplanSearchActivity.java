/*
 * Lets the user pick a company, or a service when any visible service exists, from tabbed lists
 * filtered by a search box. FloorplanFragment starts it for a result with one of the three request
 * codes below. It then reads the chosen company id, or the place type and info, from the result
 * extras named here. Every query is normalized with StringNormalizer and passed to both list
 * fragments.
 */
package net.lanranor.appgrade.floorplan.interactive;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.ArrayList;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.model.Tab;
import net.lanranor.util.ResourceManager;
import net.lanranor.util.StringNormalizer;
import net.lanranor.util.TabPagerAdapter;

public class FloorplanSearchActivity extends AppCompatActivity {

    /**
     * The request code tells the caller whether the choice is a plain search, an origin or a
     * destination.
     */
    public static final int SEARCH_REQUEST_CODE = 200;
    public static final int FROM_REQUEST_CODE = 201;
    public static final int TO_REQUEST_CODE = 202;

    public static final String COMPANY_ID = "companyId";
    public static final String PLACE_TYPE = "placeType";
    public static final String PLACE_INFO = "placeInfo";

    @Bind(R.id.tabs)
    protected TabLayout mTabLayout;
    @Bind(R.id.pages)
    protected ViewPager mViewPager;

    /**
     * Both fragments are created with the activity and always receive queries, even when the
     * service tab is not added.
     */
    private FloorplanCompanyFragment floorplanCompanyFragment = new FloorplanCompanyFragment();
    private FloorplanServiceFragment floorplanServiceFragment = new FloorplanServiceFragment();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_floorplan_search);

        // Binding must follow setContentView so that the tabs and pages views exist.
        ButterKnife.bind(this);

        if(getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(AppgradeApplication.mainColor));
            getSupportActionBar().setTitle("");
            getSupportActionBar().setElevation(0);
        }

        ArrayList<Tab> tabs = new ArrayList<>();
        tabs.add(new Tab(ResourceManager.getTitle("exhibitor"), floorplanCompanyFragment, ""));

        if(AppgradeDatabase.getInstance().hasAnyVisibleService())
            tabs.add(new Tab(ResourceManager.getString(R.string.floorplan_service), floorplanServiceFragment, ""));

        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.setTabs(tabs);

        mViewPager.setAdapter(adapter);

        mTabLayout.setBackgroundColor(AppgradeApplication.mainColor);
        mTabLayout.setupWithViewPager(mViewPager);

        // With only the company tab, the strip is hidden and a single page is left.
        if(tabs.size() <= 1) mTabLayout.setVisibility(View.GONE);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Clears the query each time the menu is prepared, without submitting it.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));
        searchView.setQuery("", false);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_company_search, menu);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));
        // Submitting and each text change do the same work, so the lists update while typing.
        // Returning false leaves the SearchView's default handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                String normalizedQuery = StringNormalizer.normalize(query);
                floorplanCompanyFragment.loadList(normalizedQuery);
                floorplanServiceFragment.loadList(normalizedQuery);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                String normalizedNewText = StringNormalizer.normalize(newText);
                floorplanCompanyFragment.loadList(normalizedNewText);
                floorplanServiceFragment.loadList(normalizedNewText);
                return false;
            }
        });
        return true;
    }
}
