/*
 * Shows the members of one lead team in a list, under a header that sums up the team's leads, and
 * lets the user filter the list, refresh it and open one member. onCreateView builds the header
 * and reads the team type from the arguments. onActivityCreated then loads the cursor with
 * configureList before calling updateHeader, because the per-person average uses the member count
 * that configureList records. update() runs the same pair again and keeps the scroll position. A
 * swipe starts the EventContentManager service, and the local "UPDATE_DONE" broadcast, heard only
 * between onResume and onPause, ends the refresh and reloads.
 */
package net.lanranor.appgrade.lead;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import java.text.DecimalFormat;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.contentmanager.EventContentManager;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.ListFragment;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.ColoredImageView;
import net.lanranor.views.ColoredTextView;
import net.lanranor.views.Toast;

public class LeadTeamListFragment extends ListFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Argument key under which newInstance stores the team type that later becomes mListType.
     */
    private static final String LEAD_TYPE = "LeadType";

    /**
     * First visible adapter position and its pixel offset from the list's top padding, captured by
     * saveListPosition and reapplied by setListPosition.
     */
    private int mListPosition = 0;
    private int mTopPosition = 0;
    /**
     * Lead total from the last updateHeader call; the report button reads this value when tapped,
     * not when it was wired.
     */
    private int mTotalLeadsGenerated = 0;
    /**
     * Member count from the last unfiltered load that returned rows; searches and empty results
     * keep the previous value, so the average stays per whole team.
     */
    private int mLeadTeamTotalMembers = 0;

    private TextView mTotalLeadsGeneratedText;
    private TextView mReportButton;
    private TextView mLeadPerPerson;
    private TextView mLeadTeamMemberInfo;
    private LinearLayout mLinearContentLeadTeamInfo;

    /**
     * Current filter text, where empty means no filter; it changes only through setSearch.
     */
    private String mSearch = "";
    /**
     * True while a refresh started by this fragment is in progress, so the receiver reacts only to
     * updates this fragment asked for.
     */
    private boolean mIsRefreshing = false;
    private String mEventSlug = AppgradeApplication.getAppEventSlug();

    /**
     * Factory that puts the team type in the arguments bundle, which the system keeps when it
     * recreates the fragment.
     */
    public static LeadTeamListFragment newInstance(String leadTeamType) {
        LeadTeamListFragment fragment = new LeadTeamListFragment();
        Bundle args = new Bundle();
        args.putString(LEAD_TYPE, leadTeamType);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        ButterKnife.bind(this, view);
        // mSwipeRefreshLayout is inherited and must already be set once the base view exists.
        this.mSwipeRefreshLayout.setOnRefreshListener(this);

        this.mListEntity = "lead";
        this.mListType = getArguments().getString(LEAD_TYPE);

        // The header is added here, before configureList gives the list an adapter; older platform
        // versions reject header views added after an adapter is set.
        configureHeader();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mListView.setFastScrollEnabled(true);

        configureList();
        updateHeader();
    }

    /**
     * Inflates the summary header and wires the report button. Unless the event disables adding
     * members, it also wires the add-member tip and button; when adding is disabled,
     * mLeadTeamMemberInfo stays null, which updateHeader checks.
     */
    public void configureHeader(){
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.header_lead_team, null);

        mLinearContentLeadTeamInfo = (LinearLayout) header.findViewById(R.id.content_lead_team_info);

        mTotalLeadsGeneratedText = (TextView) header.findViewById(R.id.lead_team_generated_leads_total);

        mLeadPerPerson = (TextView) header.findViewById(R.id.lead_generated_per_person);

        ((TextView) header.findViewById(R.id.lead_team_generated_leads_title))
                .setText(ResourceManager.getString(R.string.lead_generated_text));

        ((TextView) header.findViewById(R.id.lead_generated_per_person_title))
                .setText(ResourceManager.getString(R.string.lead_per_person_text));

        mReportButton = (TextView) header.findViewById(R.id.lead_team_report_button);
        mReportButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_report, 0, 0, 0);
        mReportButton.setText(ResourceManager.getString(R.string.lead_report_button_title));
        mReportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBaseActivity().switchContent(LeadReportFragment.newInstance(mTotalLeadsGenerated));
            }
        });

        // Passing false makes the header unselectable, so tapping it does not reach the item click
        // listener.
        mListView.addHeaderView(header, null, false);

        if(!ResourceManager.getFlag("team_add_member_disable", mEventSlug)) {
            mLeadTeamMemberInfo = (TextView) header.findViewById(R.id.lead_team_add_member_info);
            mLeadTeamMemberInfo.setText(R.string.lead_add_member_tip);

            TextView buttonAddTeamMember = (TextView) header.findViewById(R.id.lead_add_team_member_button);
            buttonAddTeamMember.setVisibility(View.VISIBLE);
            buttonAddTeamMember.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_add, 0, 0, 0);
            buttonAddTeamMember.setText(R.string.lead_add_member_button);
            buttonAddTeamMember.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getBaseActivity().switchContent(new LeadAddTeamMemberFragment());
                }
            });
        }
    }

    /**
     * Reads the total from the database and sets texts and visibility; it must run after
     * configureList so that mLeadTeamTotalMembers is current.
     */
    private void updateHeader(){
        mTotalLeadsGenerated = AppgradeDatabase.getInstance().retrieveTotalLeadsGeneratedByTeam(mListType);

        mTotalLeadsGeneratedText.setText(String.valueOf(mTotalLeadsGenerated));

        if(mTotalLeadsGenerated > 0 && mLeadTeamTotalMembers > 0) {
            // Float division keeps the fraction: 7 leads over 2 members gives 3.5. The pattern
            // keeps at most one decimal, so 10 over 3 shows 3.3 and 8 over 4 shows 2.
            float averageLeadGenerated = (float)mTotalLeadsGenerated / mLeadTeamTotalMembers;
            DecimalFormat format = new DecimalFormat("####.#");
            // The comma replacement turns a locale decimal comma, as in 3,5, into 3.5.
            String pontuation = format.format(averageLeadGenerated)
                    .replace(".0", "")
                    .replace(",", ".");

            mLeadPerPerson.setText(pontuation);

        } else {
            // With no leads or no recorded members, zero is shown and no division takes place.
            mLeadPerPerson.setText("0");
        }

        // No leads disables the report. Only a team with exactly one member also swaps the stats
        // block for the add-member tip; for other member counts those visibilities stay as they
        // were.
        if (mTotalLeadsGenerated == 0) {
            mReportButton.setEnabled(false);

            if (mLeadTeamTotalMembers == 1){
                mLinearContentLeadTeamInfo.setVisibility(View.GONE);

                if(mLeadTeamMemberInfo != null) {
                    mLeadTeamMemberInfo.setVisibility(View.VISIBLE);
                }
            }
        } else {
            mReportButton.setEnabled(true);
            mLinearContentLeadTeamInfo.setVisibility(View.VISIBLE);

            if(mLeadTeamMemberInfo != null) {
                mLeadTeamMemberInfo.setVisibility(View.GONE);
            }
        }
    }

    private void configureList() {
        mListView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);

        String extraWhere = "";
        // A search adds a condition on the person's ASCII search column, and mSearch is passed
        // along with it for the placeholder.
        if (!TextUtils.isEmpty(mSearch)) {
            extraWhere += " AND ";
            extraWhere += "person" + "." + "search_ascii";
            extraWhere += " LIKE ? ";
        }

        Cursor cursor = AppgradeDatabase.getInstance().retrieveLeadTeam(mListType, extraWhere, mSearch);

        if(cursor.getCount() > 0 && mSearch.isEmpty()){
            mLeadTeamTotalMembers = cursor.getCount();
        }

        // The original selector is saved, then replaced with a transparent one so an empty list
        // shows no dividers or highlight; it is restored when rows exist.
        Drawable selector = mListView.getSelector();
        mListView.setDividerHeight(0);
        mListView.setSelector(android.R.color.transparent);
        mListView.setDrawSelectorOnTop(false);

        if (cursor.getCount() > 0) {
            mListView.setSelector(selector);
            mListView.setDividerHeight(1);
            mListView.setDrawSelectorOnTop(true);

            // Each call creates a new adapter, which resets the scroll; update() restores the
            // position afterwards.
            mListView.setAdapter(new LeadTeamCursorAdapter(getActivity(), cursor, true));

            // When the event sets this flag, rows get no click listener and a member's leads
            // cannot be opened.
            if(!ResourceManager.getFlag("lead_hide_team_leads_enable", mEventSlug)) {
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        KeyboardResources.hideKeyboard(getActivity());
                        // id is the cursor row id of the tapped member, passed to LeadListFragment
                        // together with the team type.
                        getBaseActivity().switchContent(LeadListFragment.newInstance(mListType, id));

                    }
                });
            }

        } else {
            // The empty state differs for a search with no matches and for a team with no rows.
            showEmptyView(!TextUtils.isEmpty(mSearch));
        }
    }

    @Override
    public void update() {
        // The position is saved before the adapter is replaced and reapplied after, so a refresh
        // or a search keeps the user near the same rows.
        saveListPosition();

        configureList();
        updateHeader();

        setListPosition();
    }

    private void setListPosition() {
        mListView.setSelectionFromTop(mListPosition, mTopPosition);
    }

    private void saveListPosition(){
        mListPosition = mListView.getFirstVisiblePosition();
        View view = mListView.getChildAt(0);
        // Offset of the first child's top below the padding, negative when that child is partly
        // scrolled off; zero when the list has no children.
        mTopPosition = (view == null ? 0 : (view.getTop() - mListView.getPaddingTop()));
    }

    /**
     * Only stores the filter; the list changes on the next update().
     */
    public void setSearch(String search) {
        if (!mSearch.equals(search)) {
            mSearch = search;
        }
    }

    @Override
    protected void showEmptyView(boolean isSearch) {
        mListView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.VISIBLE);

        String emptyTitle, emptyDescription;
        int emptyImage;

        if (isSearch) {
            emptyTitle = ResourceManager.getString(R.string.search_empty_title);
            emptyDescription = ResourceManager.getString(R.string.search_empty_description);
            emptyImage = R.drawable.search_empty_image;

        } else {
            // The string names are built from the team type, so each type needs its own
            // "_empty_title" and "_empty_description" entries.
            emptyTitle = ResourceManager.getString(mListType + "_empty_title");
            emptyDescription = ResourceManager.getString(mListType + "_empty_description");
            emptyImage = R.drawable.lead_empty_image;
        }

        ((ColoredTextView) mEmptyView.findViewById(R.id.empty_title)).setText(emptyTitle);
        ((TextView) mEmptyView.findViewById(R.id.empty_description)).setText(emptyDescription);
        ((ColoredImageView) mEmptyView.findViewById(R.id.empty_image)).setImageResource(emptyImage);
    }

    @Override
    public void onRefresh() {
        // Online, the flag is set and the service starts, and the spinner stops when UPDATE_DONE
        // arrives. Offline, the spinner stops at once and a toast appears.
        if (Reachability.isConnected()) {

            mIsRefreshing = true;
            getActivity().startService(new Intent(getActivity(), EventContentManager.class));

        } else {
            mIsRefreshing = true;
            mSwipeRefreshLayout.setRefreshing(false);
            Toast.makeText(getBaseActivity(), ResourceManager.getString(R.string.no_connection_alt),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Clearing the flag before reloading means a repeated broadcast does not trigger a second
     * reload.
     */
    private BroadcastReceiver mUpdateMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mIsRefreshing) {
                mIsRefreshing = false;

                Toast.makeText(context, ResourceManager.getString(R.string.up_to_date), Toast.LENGTH_SHORT).show();
                mSwipeRefreshLayout.setRefreshing(false);

                update();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, so a broadcast sent while the fragment is paused is not
        // received.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mUpdateMessageReceiver, new IntentFilter("UPDATE_DONE"));

        getBaseActivity().setBannerBehavior(View.GONE);
    }

    @Override
    public void onPause() {
        // Unregistering here mirrors the registration in onResume, so the fragment never holds
        // more than one registration.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mUpdateMessageReceiver);
        super.onPause();
    }
}
