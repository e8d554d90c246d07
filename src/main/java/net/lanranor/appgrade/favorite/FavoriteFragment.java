/*
 * Builds the favorites screen as tabs taken from the main menu stored in the local database.
 * onAttach sets the entity name and type. onCreate walks the main-menu rows and creates a
 * favorites list fragment for each row whose mode is company, ongoing, person or product, then
 * hands the tabs to the parent TabFragment. showEmptyView swaps the tabs for a favorites-specific
 * empty state.
 */
package net.lanranor.appgrade.favorite;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import java.util.ArrayList;

import net.lanranor.R;
import net.lanranor.appgrade.company.CompanyListFragment;
import net.lanranor.appgrade.ongoing.OnGoingListFragment;
import net.lanranor.appgrade.person.PersonListFragment;
import net.lanranor.appgrade.product.ProductListFragment;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.TabFragment;
import net.lanranor.framework.model.Tab;
import net.lanranor.util.ResourceManager;

public class FavoriteFragment extends TabFragment {
    public static final String TYPE_MAIN_MENU = "main_menu";

    /**
     * Setting these in onAttach puts them in place before onCreate, which the lifecycle runs
     * afterwards.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mEntityName = "favorite";
        mEntityType = "favorite";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // types filters rows ahead of the switch; subevent is listed but has no case below, so
        // subevent rows add no tab.
        ArrayList<String> types = new ArrayList<>();

        types.add("subevent");
        types.add("company");
        types.add("ongoing");
        types.add("person");
        types.add("product");

        // Tabs follow cursor order, and the cursor is closed only after every row has been read.
        Cursor mainMenuCursor = AppgradeDatabase.getInstance().retrieveMenuByType(TYPE_MAIN_MENU);

        ArrayList<Tab> tabList = new ArrayList<>();

        while (mainMenuCursor.moveToNext()) {
            String mode = mainMenuCursor.getString(mainMenuCursor.getColumnIndex("mode"));
            String link = mainMenuCursor.getString(mainMenuCursor.getColumnIndex("link"));
            // Capitalizes the link's first letter: link "company" gives "Favorite Tab Company".
            String analyticsTitle = "Favorite Tab " +
                    Character.toUpperCase(link.charAt(0)) + link.substring(1);

            if (types.contains(mode)) {
                switch (mode) {
                    case "company":
                        tabList.add(new Tab(ResourceManager.getTitle(link), setCompanyFragment(link), analyticsTitle));

                        break;
                    case "ongoing":
                        tabList.add(new Tab(ResourceManager.getTitle(link), setOnGoingFragment(link), analyticsTitle));
                        break;
                    case "person":
                        tabList.add(new Tab(ResourceManager.getTitle(link), setPersonFragment(link), analyticsTitle));
                        break;
                    case "product":
                        tabList.add(new Tab(ResourceManager.getTitle(link), setProductFragment(link), analyticsTitle));
                        break;
                }
            }
        }

        mainMenuCursor.close();

        setTabs(tabList);
    }

    private Fragment setProductFragment(String link) {
        ProductListFragment fragment = ProductListFragment.newInstance(link);
        fragment.setFavorite(true);

        return fragment;
    }

    private Fragment setCompanyFragment(String link) {
        CompanyListFragment fragment = CompanyListFragment.newInstance(link);
        fragment.setFavorite(true);

        return fragment;
    }

    private Fragment setOnGoingFragment(String link) {
        // The ongoing list takes an extra argument of 1 and gets no setFavorite call, unlike the
        // other three tab types.
        return OnGoingListFragment.newInstance(link, 1);
    }

    private Fragment setPersonFragment(String link) {
        PersonListFragment fragment = PersonListFragment.newInstance(link);
        fragment.setFavorite(true);

        return fragment;
    }

    @Override
    protected void showEmptyView() {
        mTabLayout.setVisibility(View.GONE);
        mViewPager.setVisibility(View.GONE);
        mEmptyLayout.setVisibility(View.VISIBLE);
        mEmptyTitle.setText(ResourceManager.getString(R.string.favorite_empty_title));
        mEmptyDescription.setText(ResourceManager.getString(R.string.favorite_empty_description));
        mEmptyImage.setImageResource(R.drawable.favorite_empty_image);
    }
}
