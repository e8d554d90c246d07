/*
 * Shows the subevents that match a search text as one RecyclerView split into a my-events part and
 * a global-events part, each under a heading. The search text comes from the parent
 * SubeventFragment or from setSearch. With no search text it runs no query and shows a tip in the
 * not-found layout instead. configureList runs the two queries, joins the results, and wraps the
 * item adapter in ContainerSubeventListSectionedAdapter, working out where the headings go from
 * the size of the first list. update makes the same choice between tip and list, and both paths
 * need the views that onCreateView stores.
 */
package net.lanranor.appgrade.container;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.R;
import net.lanranor.appgrade.subevent.SubeventFragment;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.model.Subevent;
import net.lanranor.util.ResourceManager;

public class ContainerSubeventListFragment extends ContentFragment {
    private View mView;
    private RecyclerView mRecyclerView;
    private ContainerSubeventListAdapter mAdapter;
    /**
     * Filled by configureList; the size of the first list decides where the global heading goes in
     * the combined list.
     */
    private List<Subevent> mMySubeventList;
    private List<Subevent> mGlobalSubeventList;
    private LinearLayout mSearchNotFoundLayout;

    /**
     * Starts empty so onCreateView shows the tip when neither a parent nor setSearch supplies a
     * search.
     */
    private String mSearch = "";

    public static ContainerSubeventListFragment newInstance() {
        return new ContainerSubeventListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Only a SubeventFragment parent can supply the search; otherwise the value from
        // setSearch, or the empty default, stays.
        if (getParentFragment() instanceof SubeventFragment) {
            mSearch = ((SubeventFragment) getParentFragment()).getSearch();
        }
        mView = inflater.inflate(R.layout.container_search_subevents, null, false);
        mRecyclerView = (RecyclerView) mView.findViewById(R.id.container_search_recycler_view);
        mSearchNotFoundLayout = (LinearLayout) mView.findViewById(R.id.search_not_found_view);

        // An empty search runs no query; the tip text goes into the description field and the
        // title stays blank.
        if (mSearch.isEmpty()) {
            showEmptyView("", ResourceManager.getString(R.string.container_search_tip_title), "");
        } else {
            configureList();
        }
        return mView;
    }

    protected void configureList() {
        // The same search and clause run twice; the boolean is true for the rows shown under the
        // my-events heading and false for the global ones.
        mMySubeventList = Subevent.retrieveSubeventsBySearchOnContainer(mSearch, configureQuery(), true);
        mGlobalSubeventList = Subevent.retrieveSubeventsBySearchOnContainer(mSearch, configureQuery(), false);

        // My subevents come first, so with 2 of mine and 3 global, rows 0-1 are mine and rows 2-4
        // are global.
        List<Subevent> subeventList = getAllSubevents();
        int secondSectionFirstPosition = mMySubeventList.size();
        int thirdSectionFirstPosition = mGlobalSubeventList.size();

        RecyclerView recyclerView = (RecyclerView) mView.findViewById(R.id.container_search_recycler_view);
        LinearLayout searchNotFoundLayout = (LinearLayout) mView.findViewById(R.id.search_not_found_view);

        if (subeventList.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            searchNotFoundLayout.setVisibility(View.GONE);

            recyclerView.setHasFixedSize(true);

            RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
            recyclerView.setItemAnimator(itemAnimator);

            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

            mAdapter = new ContainerSubeventListAdapter(subeventList, getBaseActivity());

            List<ContainerSubeventListSectionedAdapter.Section> sections = new ArrayList<>();

            // A heading is added only when its list has rows; with 2 mine and 3 global the
            // headings start at 0 and 2, which the sectioned adapter shifts to 0 and 3 in a final
            // list of 7 rows.
            if (secondSectionFirstPosition > 0) {
                sections.add(new ContainerSubeventListSectionedAdapter.Section(0, ResourceManager.getString(R.string.container_section_my_events)));
            }

            if (thirdSectionFirstPosition > 0) {
                sections.add(new ContainerSubeventListSectionedAdapter.Section(secondSectionFirstPosition, ResourceManager.getString(R.string.container_section_global_events)));
            }

            // Sections are added in ascending firstPosition order, which the sectioned adapter's
            // running offset needs to place headings correctly.
            ContainerSubeventListSectionedAdapter mSectionedAdapter = new ContainerSubeventListSectionedAdapter(mAdapter);
            mSectionedAdapter.setSections(sections);

            recyclerView.setAdapter(mSectionedAdapter);
        } else {
            // Reached only when both queries return no rows.
            showEmptyView(ResourceManager.getString(R.string.container_search_passcode_not_found),
                          ResourceManager.getString(R.string.container_search_passcode_not_found_title),
                          ResourceManager.getString(R.string.container_search_passcode_not_found_description));
        }
    }

    private List<Subevent> getAllSubevents() {
        List<Subevent> allSubevents = new ArrayList<Subevent>();
        allSubevents.addAll(mMySubeventList);
        allSubevents.addAll(mGlobalSubeventList);

        return allSubevents;
    }

    /**
     * Adds a LIKE filter with one ? placeholder on the ASCII search column only when there is
     * search text; configureList is reached only with non-empty text, so there it always gets the
     * clause.
     */
    protected String configureQuery() {
        if (!TextUtils.isEmpty(mSearch))
            return " AND subevent.search_ascii LIKE ? ";
        return "";
    }

    @Override
    public void update() {
        // Needs onCreateView to have run first, since both branches use the views it stores.
        if (TextUtils.isEmpty(mSearch)) {
            showEmptyView(ResourceManager.getString(R.string.container_search_tip_title), "", "");
        } else {
            configureList();
        }
    }

    /**
     * Hides the list and fills the three text fields of the not-found layout; callers pass empty
     * strings for fields that should stay blank.
     */
    public void showEmptyView(String title, String description, String description_2) {
        mRecyclerView.setVisibility(View.GONE);

        mSearchNotFoundLayout.setVisibility(View.VISIBLE);

        TextView emptyTitle = ((TextView) mView.findViewById(R.id.search_not_found_title));
        emptyTitle.setText(title);

        TextView emptyTextView = ((TextView) mView.findViewById(R.id.search_not_found_description));
        emptyTextView.setText(description);

        TextView emptyTextView_2 = ((TextView) mView.findViewById(R.id.search_not_found_description_2));
        emptyTextView_2.setText(description_2);
    }

    /**
     * Does not reload anything itself; the new text is used on the next update, or on onCreateView
     * when the parent is not a SubeventFragment.
     */
    public void setSearch(String search) {
        mSearch = search;
    }
}
