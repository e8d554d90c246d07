/*
 * Lead list screen with two tabs, the user's retrieved leads and the team's leads, plus a floating
 * scan button. onAttach builds both tab fragments and the tabs. onActivityCreated sets the
 * button's QR or barcode icon from a flag and makes it launch the barcode reader. A successful
 * scan comes back to onActivityResult, which opens the lead for the scanned text. Search goes to
 * whichever tab is visible, while filters reach only the retrieved-leads tab.
 */
package net.lanranor.appgrade.lead;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.R;
import net.lanranor.framework.app.EntityListFragment;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.framework.model.Tab;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.BarcodeReaderActivity;
import net.lanranor.util.ResourceManager;

public class LeadFragment extends EntityListFragment {

    /**
     * Also used by LeadDetailFragment when it restarts scanning through this fragment, so both
     * paths end in this onActivityResult.
     */
    public static final int BARCODE_REQUEST_CODE = 10101;

    /**
     * Kept after onAttach so that search and filter can reach the tab fragments; both are null
     * before it runs.
     */
    private LeadListFragment mLeadListFragment;
    private LeadTeamListFragment mLeadTeamListFragment;

    public static LeadFragment newInstance(String entityType) {
        LeadFragment fragment = new LeadFragment();
        Bundle args = new Bundle();
        args.putString("type", entityType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (ResourceManager.getFlag("qr_code_preference_enable")) {
            // The flag only chooses the icon; the same reader activity starts either way.
            mFloatingButton.setIconDrawable(getResources().getDrawable(R.drawable.icon_qrcode));
        } else {
            mFloatingButton.setIconDrawable(getResources().getDrawable(R.drawable.icon_barcode));
        }

        mFloatingButton.setVisibility(View.VISIBLE);
        mFloatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), BarcodeReaderActivity.class);
                startActivityForResult(intent, BARCODE_REQUEST_CODE);
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mEntityName = "lead";
        // With no arguments, the entity type falls back to an empty string.
        mEntityType = getArguments() != null ? getArguments().getString("type") : "";

        List<Tab> tabs = new ArrayList<>();
        mLeadListFragment = LeadListFragment.newInstance(mEntityType, 0);
        mLeadTeamListFragment = LeadTeamListFragment.newInstance(mEntityType);

        // Both tabs report the same screen name, "<screen name> List".
        tabs.add(new Tab(ResourceManager.getString(R.string.lead_retrieved_title), mLeadListFragment, mScreenName + " List"));
        tabs.add(new Tab(ResourceManager.getString(R.string.lead_tab_team), mLeadTeamListFragment, mScreenName + " List"));

        setTabs(tabs);
    }

    @Override
    protected void configActionBar() {
        setHasOptionsMenu(true);
        getBaseActivity().setBannerBehavior(View.GONE);
        getBaseActivity().configureActionBar(ResourceManager.getTitle(mEntityType));
    }

    @Override
    protected void applySearch() {
        Analytics.sendFilterEvent(mScreenName, mSearch, mEntityName, mEntityType);

        // Only a visible tab gets the new search and refresh; a hidden tab is left unchanged here.
        if (mLeadListFragment != null && mLeadListFragment.isVisible()) {
            mLeadListFragment.setSearch(mSearch);
            mLeadListFragment.update();
        }
        if (mLeadTeamListFragment != null && mLeadTeamListFragment.isVisible()) {
            mLeadTeamListFragment.setSearch(mSearch);
            mLeadTeamListFragment.update();
        }
    }

    @Override
    protected void applyFilter() {
        // Logs two filter events, one for the category ids and one for the favorite flag as text,
        // e.g. "true".
        Analytics.sendFilterEvent(mScreenName, mFilterCategoryIds, mEntityName, mEntityType);
        Analytics.sendFilterEvent(mScreenName, String.valueOf(mFilterFavorite), mEntityName, mEntityType);

        // The favorite filter is applied to the retrieved-leads tab only, and only while it is
        // visible.
        if (mLeadListFragment != null && mLeadListFragment.isVisible()) {
            mLeadListFragment.setFavorite(mFilterFavorite);
            mLeadListFragment.update();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results with the barcode code are handled, so a cancelled scan does nothing. The
        // raw "captured_text" value goes to openLead.
        if (resultCode == Activity.RESULT_OK && requestCode == BARCODE_REQUEST_CODE) {
            Bundle extras = data.getExtras();
            String barcodeValue = extras.getString("captured_text");
            NavigationManager.INSTANCE.openLead(getBaseActivity(), barcodeValue);
        }
    }

}
