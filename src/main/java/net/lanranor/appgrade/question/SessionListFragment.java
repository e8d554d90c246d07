/*
 * Lists current and recent sessions under section headers, or shows an empty screen with a
 * redirect button when there are none. onCreateView fetches both groups for the current time in
 * seconds and joins them with the ongoing group first. It then wraps a SessionListAdapter in a
 * ListSectionedAdapter whose headers start at the first index of each non-empty group. Each start
 * requests the questions. While the fragment is resumed, an update_question broadcast reloads both
 * groups with the same stored time and rebuilds the rows and headers.
 */
package net.lanranor.appgrade.question;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.lanranor.R;
import net.lanranor.appgrade.ongoing.OnGoingFragment;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.model.MenuApp;
import net.lanranor.model.OnGoing;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.Button;

public class SessionListFragment extends ContentFragment {

    private List<OnGoing> mSessionOnGoingList;
    private List<OnGoing> mSessionPastList;
    private List<OnGoing> mAllSessionList;
    private SessionListAdapter mAdapter;
    private ListSectionedAdapter mSectionedSessionAdapter;
    /**
     * Set once in onCreateView and reused by the broadcast receiver, so refreshes query with the
     * time the screen was created, not the time of the broadcast.
     */
    long timeInSeconds;

    @Bind(R.id.session_title)
    TextView mEmptyTitle;

    @Bind(R.id.session_description)
    TextView mEmptyDescription;

    @Bind(R.id.on_going_list_description)
    TextView mEmptylistDesc;

    @Bind(R.id.button_sessions_redirect)
    Button mEmptyButton;

    @OnClick(R.id.button_sessions_redirect)
    public void goToOnGoing() {
        // Uses the same conference link that decides, in the empty layout, whether this button is
        // shown.
        getBaseActivity().switchContent(OnGoingFragment.newInstance("conference"));
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // Milliseconds divided by 1000, giving whole seconds.
        timeInSeconds = Calendar.getInstance().getTimeInMillis() / 1000;
        mSessionOnGoingList = OnGoing.Companion.retrieveSessions(timeInSeconds, timeInSeconds, true);
        mSessionPastList = OnGoing.Companion.retrieveSessions(timeInSeconds, timeInSeconds - 1800, false);
        // Ongoing sessions come first and past sessions follow, the order the section positions
        // below depend on.
        mAllSessionList = getAllSessions();

        int nbOnGoingSession = mSessionOnGoingList.size();
        int nbPastSessions = mSessionPastList.size();

        getBaseActivity().setBannerBehavior(View.GONE);
        getBaseActivity().configureActionBar(ResourceManager.getString(R.string.session_title));
        if (mAllSessionList.size() > 0) {
            view = inflater.inflate(R.layout.activity_sessions_questions, null, false);

            RecyclerView mRecyclerView = (RecyclerView) view.findViewById(R.id.sessions_recycler_view);

            mRecyclerView.setHasFixedSize(true);

            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

            mAdapter = new SessionListAdapter(mAllSessionList, getBaseActivity());

            List<ListSectionedAdapter.Section> sessionSections = new ArrayList<>();
            // Headers index into the combined list. Example: 2 ongoing and 3 past sessions give
            // sections at 0 and 2; with no ongoing sessions, the recent section starts at 0 and is
            // the only one.
            if (nbOnGoingSession > 0) {
                sessionSections.add(new ListSectionedAdapter.Section(0, ResourceManager.getString(R.string.session_open)));
            }
            if (nbPastSessions > 0) {
                sessionSections.add(new ListSectionedAdapter.Section(nbOnGoingSession, ResourceManager.getString(R.string.session_recent)));
            }

            mSectionedSessionAdapter = new ListSectionedAdapter(mAdapter);

            mSectionedSessionAdapter.setSections(sessionSections);
            mRecyclerView.setAdapter(mSectionedSessionAdapter);

        } else {
            view = inflater.inflate(R.layout.sessions_empty, null, false);

            // Views are bound only in the empty branch, so the four empty-state fields stay unset
            // when the list is shown.
            ButterKnife.bind(this, view);

            mEmptyTitle.setText(ResourceManager.getString(R.string.session_empty_title));
            mEmptyDescription.setText(ResourceManager.getString(R.string.session_empty_description));
            mEmptylistDesc.setText(ResourceManager.getString(R.string.session_description_session_empty));
            mEmptyButton.setText(ResourceManager.getString(R.string.session_redirect_button));

            MenuApp ongoingMap = MenuApp.retrieveMenuByLink("conference");
            // Without a conference menu entry or its mode, the redirect button is hidden.
            if (ongoingMap == null || ongoingMap.getMode() == null) {
                mEmptyButton.setVisibility(View.GONE);
            }
        }
        return view;
    }

    private List<OnGoing> getAllSessions() {
        List<OnGoing> allOnGoing = new ArrayList<>();
        allOnGoing.addAll(mSessionOnGoingList);
        allOnGoing.addAll(mSessionPastList);

        return allOnGoing;
    }

    /**
     * Rebuilds the same sections as onCreateView from the current group sizes, for use after a
     * refresh.
     */
    private List<ListSectionedAdapter.Section> buildSections() {
        List<ListSectionedAdapter.Section> sections = new ArrayList<>();
        if (mSessionOnGoingList.size() > 0) {
            sections.add(new ListSectionedAdapter.Section(0, ResourceManager.getString(R.string.session_open)));
        }
        if (mSessionPastList.size() > 0) {
            sections.add(new ListSectionedAdapter.Section(mSessionOnGoingList.size(), ResourceManager.getString(R.string.session_recent)));
        }
        return sections;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Asks for questions on every start; the receiver below handles update_question broadcasts
        // while the fragment is resumed.
        RequestsManager.getQuestions();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only between resume and pause, so broadcasts sent while the fragment is
        // paused are not received.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                mQuestionUpdated, new IntentFilter("update_question"));
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
                mQuestionUpdated);
        super.onPause();
    }

    private BroadcastReceiver mQuestionUpdated = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // mAdapter is set only when the list layout was inflated, so an empty screen is not
            // refreshed here.
            if (mAdapter != null) {
                mSessionOnGoingList = OnGoing.Companion.retrieveSessions(timeInSeconds, timeInSeconds, true);
                mSessionPastList = OnGoing.Companion.retrieveSessions(timeInSeconds, timeInSeconds - 1800, false);
                mAllSessionList = getAllSessions();
                // Section headers are recomputed here from the current group sizes.
                mAdapter.updateData(mAllSessionList);
                mSectionedSessionAdapter.setSections(buildSections());
            }
        }
    };

}
