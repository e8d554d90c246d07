/*
 * Shows one ongoing item's questions as a sectioned list. It loads pending (status 0, super users
 * only), approved (status 2) and answered (status 3) questions, joins them in that order for the
 * adapter, and derives section starts from the group sizes. While resumed it listens for two local
 * broadcasts: update_question rebuilds the data and sections, and bookmark_count patches like and
 * comment counts into a visible row. Bookmark counts are requested for the first few rows once the
 * activity exists, and later by the scroll listener for whatever is visible when scrolling stops.
 */
package net.lanranor.appgrade.question;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.R;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.model.Question;
import net.lanranor.model.User;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.ColoredTextView;

public class QuestionOnGoingFragment extends ContentFragment {

    private static final String ID = "id";
    /**
     * Filled by getAllQuestions and read by getSections, so getAllQuestions must run first.
     */
    private List<Question> mPendingQuestions;
    private ArrayList<Question> mAnsweredQuestions;
    private List<Question> mApprovedQuestions;

    private long mOnGoingId;

    @Bind(R.id.recycler_view)
    RecyclerView mRecyclerList;

    private QuestionOnGoingSectionedAdapter mSectionedAdapter;

    /**
     * Handles bookmark_count: updates the adapter's stored counts and, when the row is on screen,
     * sets its text views directly without rebinding.
     */
    private BroadcastReceiver mQuestionInteractionCountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int likes = intent.getExtras().getInt("like_count");
            int comments = intent.getExtras().getInt("comment_count");
            int position = intent.getExtras().getInt("position");
            long questionId = intent.getExtras().getLong("entity_id");

            LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerList.getLayoutManager();
            int firstPosition = layoutManager.findFirstVisibleItemPosition();
            int lastPosition = layoutManager.findLastVisibleItemPosition();
            // Positions outside the visible range are ignored, so only on-screen rows are patched.
            if (position < firstPosition || position > lastPosition) { return; }

            // RecyclerView children are indexed from the first visible row: with first visible 5
            // and position 7, the child is at index 2.
            View view = mRecyclerList.getChildAt(position - firstPosition);

            if (view != null) {
                mSectionedAdapter.updateCount(questionId, position, likes, comments);

                ColoredTextView likeCount = (ColoredTextView) view.findViewById(R.id.like_count);

                // Rows without these views, such as section or header rows, return null here and
                // are skipped.
                if (likeCount != null) {
                    likeCount.setText(String.valueOf(likes));
                }

                final TextView commentCount = (TextView) view.findViewById(R.id.comment_count);

                if (commentCount != null) {
                    commentCount.setText(String.valueOf(comments));
                }
            }
        }
    };

    /**
     * Rebuilds all three lists before the sections, because getSections reads the sizes that
     * getAllQuestions has just set.
     */
    private BroadcastReceiver mQuestionUpdated = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Still null until onCreateView has built the adapter.
            if (mSectionedAdapter != null) {
                mSectionedAdapter.updateData(getAllQuestions());
                mSectionedAdapter.setSections(getSections());
            }
        }
    };

    /**
     * The id goes into the arguments bundle so onCreate can read it back, including after the
     * fragment is recreated.
     */
    public static QuestionOnGoingFragment newInstance(long id) {
        QuestionOnGoingFragment fragment = new QuestionOnGoingFragment();
        Bundle args = new Bundle();
        args.putLong(ID, id);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mOnGoingId = getArguments().getLong(ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getBaseActivity().configureActionBar(ResourceManager.getString(R.string.question_title));
        View view = inflater.inflate(R.layout.fragment_recycler_view, null, false);
        ButterKnife.bind(this, view);

        // The inner adapter owns the header and question rows. The sectioned adapter wraps it and
        // is the one set on the list and given to the scroll listener.
        final QuestionOnGoingAdapter adapter = new QuestionOnGoingAdapter(getAllQuestions(), getBaseActivity(), mOnGoingId);
        mSectionedAdapter = new QuestionOnGoingSectionedAdapter(adapter);
        mSectionedAdapter.setSections(getSections());

        mRecyclerList.setLayoutManager(new LinearLayoutManager(mRecyclerList.getContext()));
        mRecyclerList.setAdapter(mSectionedAdapter);
        mRecyclerList.addOnScrollListener(new QuestionOnGoingScrollListener(mSectionedAdapter));

        return view;
    }

    private ArrayList<Question> getAllQuestions() {
        // Non-super users get an empty pending list, so pending questions are not shown and no
        // pending section appears.
        mPendingQuestions = (User.hasSuperUserAccess()) ? Question.retrieveQuestionsByOnGoing(mOnGoingId, 0) : new ArrayList<Question>();
        mApprovedQuestions = Question.retrieveQuestionsByOnGoing(mOnGoingId, 2);
        mAnsweredQuestions = Question.retrieveQuestionsByOnGoing(mOnGoingId, 3);

        ArrayList<Question> allQuestions = new ArrayList<>();
        allQuestions.addAll(mPendingQuestions);
        allQuestions.addAll(mApprovedQuestions);
        allQuestions.addAll(mAnsweredQuestions);

        return allQuestions;
    }

    /**
     * Each section starts where its group begins in the joined list, plus one for the inner
     * adapter's header at position 0. Two pending, 3 approved and 4 answered questions give starts
     * 1, 3 and 6. An empty group adds no section and adds 0 to later offsets.
     */
    private ArrayList<QuestionOnGoingSectionedAdapter.Section> getSections() {
        ArrayList<QuestionOnGoingSectionedAdapter.Section> sections =
                new ArrayList<QuestionOnGoingSectionedAdapter.Section>();

        if (mPendingQuestions.size() > 0)
            sections.add(new QuestionOnGoingSectionedAdapter.Section(1, ResourceManager.getString(R.string.question_section_pending)));

        if (mApprovedQuestions.size() > 0)
            sections.add(new QuestionOnGoingSectionedAdapter.Section(mPendingQuestions.size() + 1, ResourceManager.getString(R.string.question_section_popular)));

        if (mAnsweredQuestions.size() > 0)
            sections.add(new QuestionOnGoingSectionedAdapter.Section(mApprovedQuestions.size() + mPendingQuestions.size() + 1, ResourceManager.getString(R.string.question_section_replied)));

        return sections;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so mSectionedAdapter is already set.
        getBookmarkCountForFirstItems();
    }

    private void getBookmarkCountForFirstItems() {
        // Takes the first 4 positions, or all of them when the adapter has fewer, so 3 rows give
        // 3.
        int visibleCount = mSectionedAdapter.getItemCount() >= 4 ?
                4 : mSectionedAdapter.getItemCount();

        for (int i = 0; i < visibleCount; i++) {
            // Only rows with a positive id lead to a count request.
            if (mSectionedAdapter.getItemId(i) > 0) {
                RequestsManager.getBookmarkCount(mSectionedAdapter.getItem(i), i);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Asks for a fresh question list each time the fragment starts.
        RequestsManager.getQuestions();
    }

    @Override
    public void onResume() {
        super.onResume();

        getBaseActivity().setBannerBehavior(View.GONE);

        // Registered in onResume and unregistered in onPause, so broadcasts reach these receivers
        // only while the fragment is resumed.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mQuestionUpdated,
                new IntentFilter("update_question"));

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mQuestionInteractionCountReceiver,
                new IntentFilter("bookmark_count"));
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mQuestionInteractionCountReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mQuestionUpdated);
        super.onPause();
    }

}
