/*
 * Feeds a RecyclerView with a fixed header card at position 0, then either one empty-state row or
 * one row per question, so adapter position p maps to list index p - 1. Each question row shows
 * its text, author and like and comment counts. Super users also get approve and decline buttons
 * on status 0 questions and an answer button on status 2 ones, each sending a status update
 * request. Like taps are debounced across all rows through one shared timestamp, then flip the
 * like state, adjust the count locally, persist it and report an analytics event. The header card
 * opens the posting screen for the ongoing id, or a login dialog when nobody is logged in.
 */
package net.lanranor.appgrade.question;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.contentmanager.BookmarkManager;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.contentmanager.callback.put.jsonbody.UpdateQuestion;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.BaseActivity;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Entity;
import net.lanranor.model.Question;
import net.lanranor.model.User;
import net.lanranor.util.BitmapUtils;
import net.lanranor.util.DialogUtils;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.ColoredImageView;
import net.lanranor.views.ColoredTextView;

public class QuestionOnGoingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder; only
     * their being distinct matters here.
     */
    private static final int TYPE_ITEM = 3;
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_EMPTY = 2;
    /**
     * Button labels are read once at construction, so binding a row does not look them up again.
     */
    private final String mQuestionAcceptString;
    private final String mQuestionDeclinedString;
    private final String mQuestionAnswerString;
    private ArrayList<Question> mQuestionList;
    private BaseActivity mBaseActivity;
    /**
     * Elapsed-realtime value of the last accepted like tap, shared by every row's
     * LikeClickListener.
     */
    private long mLastClickTime;
    /**
     * Passed on to QuestionPostFragment when the header card is tapped.
     */
    private long mOnGoingId;
    /**
     * Colour applied to every bound row's comment icon.
     */
    private final int mDisabledColor;

    public QuestionOnGoingAdapter(ArrayList<Question> questionList, BaseActivity activity, Long ongoingId) {
        mQuestionList = questionList;
        mBaseActivity = activity;
        mOnGoingId = ongoingId;

        mDisabledColor = AppgradeApplication.disabledColor;

        mQuestionAcceptString = ResourceManager.getString(R.string.question_approve);
        mQuestionDeclinedString = ResourceManager.getString(R.string.question_reject);
        mQuestionAnswerString = ResourceManager.getString(R.string.question_answer);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates the layout for the type chosen by getItemViewType; any other type falls through
        // to null.
        if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_post, parent, false);
            return new HeaderViewHolder(view);
        } else if (viewType == TYPE_EMPTY) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_question_ongoing_empty, parent, false);
            return new EmptyViewHolder(itemView);
        } else if (viewType == TYPE_ITEM) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_cell_question_ongoing, parent, false);
            return new QuestionViewHolder(itemView);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's class picks the binding, not the position; only question rows use the
        // position, through getItem.
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            headerHolder.onBindViewHolder();
        }

        if (holder instanceof EmptyViewHolder) {
            EmptyViewHolder emptyHolder = (EmptyViewHolder) holder;
            emptyHolder.onBindViewHolder();
        }

        if (holder instanceof QuestionViewHolder) {
            QuestionViewHolder questionHolder = (QuestionViewHolder) holder;
            Question question = getItem(position);
            questionHolder.onBindViewHolder(question);
        }
    }

    public Question getItem(int position) {
        // Subtracts one for the header at position 0, so position 3 reads list index 2.
        // Precondition: position is at least 1 and the list is not empty, since header position 0
        // would give index -1.
        return mQuestionList.get(position - 1);
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeader(position)) {
            return TYPE_HEADER;
        }
        // With no questions, every position past the header is the empty row, and getItemCount
        // makes that exactly one position.
        if (mQuestionList.size() == 0) {
            return TYPE_EMPTY;
        }
        return TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // An empty list gives the header plus one empty-state row, so 2; otherwise the header plus
        // one per question, so 5 questions give 6.
        if (mQuestionList.size() == 0) {
            return 2;
        }
        return mQuestionList.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        // The header and the empty row have no question behind them and report 0 instead of
        // calling getItem.
        if (isHeader(position)) {
            return 0;
        }
        if (mQuestionList.size() == 0) {
            return 0;
        }
        return getItem(position).getId();
    }

    private boolean isHeader(int position) {
        return position == 0;
    }

    public void updateData(ArrayList<Question> questions) {
        // Replaces the list reference outright rather than copying it, then redraws every row,
        // which also re-evaluates the empty state.
        mQuestionList = questions;
        notifyDataSetChanged();
    }

    /**
     * Row shown alone under the header when the question list is empty; binding only sets its two
     * fixed texts.
     */
    class EmptyViewHolder extends RecyclerView.ViewHolder {

        private ColoredTextView emptyTitle;
        private TextView emptyDescription;

        public EmptyViewHolder(View view) {
            super(view);
            emptyTitle = (ColoredTextView) view.findViewById(R.id.title_question);
            emptyDescription = (TextView) view.findViewById(R.id.title_description_question);
        }

        public void onBindViewHolder() {
            emptyTitle.setText(ResourceManager.getString(R.string.question_empty_title));
            emptyDescription.setText(ResourceManager.getString(R.string.question_empty_description));
        }
    }

    /**
     * Header card at position 0; each bind sets its icon and hint and installs a fresh tap
     * handler.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView mHint;
        private CardView mCard;
        private ColoredImageView mIcon;

        public HeaderViewHolder(View view) {
            super(view);
            mHint = (TextView) view.findViewById(R.id.send_hint);
            mCard = (CardView) view.findViewById(R.id.card_post);
            mIcon = (ColoredImageView) view.findViewById(R.id.post_icon);
        }

        public void onBindViewHolder() {
            mIcon.setImageResource(R.drawable.menu_question);
            mHint.setText(ResourceManager.getString(R.string.question_send_hint));
            mCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Login is checked at tap time, so it reflects the user's state when clicking
                    // rather than when binding.
                    if (User.isLoggedIn()) {
                        mBaseActivity.switchContent(QuestionPostFragment.newInstance(mOnGoingId));
                    } else {
                        DialogUtils.showLoginDialog(mBaseActivity);
                    }
                }
            });
        }
    }

    class QuestionViewHolder extends RecyclerView.ViewHolder {

        private View mView;
        private TextView mPersonName;
        private TextView mQuestionInfo;
        private ColoredImageView mLikeButton;
        private ColoredTextView mLikeText;
        private ImageView mCommentButton;
        private TextView mCommentText;
        private LinearLayout mPendingLayout;
        private ColoredTextView mReplyButton;
        private ColoredTextView mApprovedButton;
        private ColoredTextView mDeclinedButton;

        /**
         * Child views are looked up once per inflated row; mView is kept because binding later
         * finds like_and_comment_layout through it.
         */
        public QuestionViewHolder(View view) {
            super(view);
            mView = view;
            mPersonName = (TextView) mView.findViewById(R.id.person_name);
            mQuestionInfo = (TextView) mView.findViewById(R.id.question_info);
            mLikeButton = (ColoredImageView) view.findViewById(R.id.like_button);
            mLikeText = (ColoredTextView) view.findViewById(R.id.like_count);
            mCommentButton = (ImageView) view.findViewById(R.id.comment_button);
            mCommentText = (TextView) mView.findViewById(R.id.comment_count);
            mPendingLayout = (LinearLayout) mView.findViewById(R.id.pending_layout);
            mReplyButton = (ColoredTextView) mView.findViewById(R.id.answer_button);
            mApprovedButton = (ColoredTextView) mView.findViewById(R.id.approve_button);
            mDeclinedButton = (ColoredTextView) mView.findViewById(R.id.decline_button);
        }

        /**
         * Holders are recycled, so binding must reset every view it touches. The pending area and
         * the reply button are shown or hidden in both branches, so a recycled row never keeps the
         * previous question's buttons.
         */
        public void onBindViewHolder(final Question question) {
            mQuestionInfo.setText(question.getInfo());
            mPersonName.setText(question.getPerson().getName());

            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Status 0 questions, the fragment's pending group, open no detail screen; any
                    // other status does.
                    if (question.getStatus() != 0)
                        mBaseActivity.switchContent(QuestionDetailFragment.newInstance(question.getId()));
                }
            });

            // The like and comment views are wired only when the layout has them, since
            // findViewById returns null otherwise.
            if (mLikeText != null) {
                mLikeText.setText(String.valueOf(question.getLikes()));
                int heartButton = isLiked(question) ? R.drawable.icon_like_on : R.drawable.icon_like_off;
                mLikeButton.setImageResource(heartButton);
                // The listener captures this question and this count view, so a tap updates this
                // row's data and text.
                final View.OnClickListener clickListener = new LikeClickListener(question, mLikeText);
                mLikeButton.setOnClickListener(clickListener);
            }

            if (mCommentText != null) {
                mCommentText.setText(String.valueOf(question.getComments()));
                BitmapUtils.applyColor(mCommentButton, mDisabledColor);
            }

            // For super users, pending (status 0) questions swap the like and comment bar for
            // approve (sets status 2) and decline (sets status 1) buttons.
            if (User.hasSuperUserAccess() && question.getStatus() == 0) {
                mView.findViewById(R.id.like_and_comment_layout).setVisibility(View.GONE);
                mPendingLayout.setVisibility(View.VISIBLE);
                mApprovedButton.setText(mQuestionAcceptString);
                mApprovedButton.setOnClickListener(new ModerationClickListener(2, question));
                mDeclinedButton.setText(mQuestionDeclinedString);
                mDeclinedButton.setOnClickListener(new ModerationClickListener(1, question));
            } else {
                mView.findViewById(R.id.like_and_comment_layout).setVisibility(View.VISIBLE);
                mPendingLayout.setVisibility(View.GONE);
            }

            // Approved (status 2) questions give super users an answer button that sets status 3.
            if (User.hasSuperUserAccess() && question.getStatus() == 2) {
                mReplyButton.setText(mQuestionAnswerString);
                mReplyButton.setOnClickListener(new ModerationClickListener(3, question));
                mReplyButton.setVisibility(View.VISIBLE);
            } else {
                mReplyButton.setVisibility(View.GONE);
            }
        }

        /**
         * Holds the target status for one question; a click builds an UpdateQuestion carrying that
         * question's id and the status.
         */
        private class ModerationClickListener implements View.OnClickListener {

            int mStatus;
            Question mAnsweredQuestion;

            public ModerationClickListener(int status, Question question) {
                this.mStatus = status;
                this.mAnsweredQuestion = question;
            }

            @Override
            public void onClick(View view) {
                final UpdateQuestion questionToModerate = new UpdateQuestion();
                questionToModerate.setId(mAnsweredQuestion.getId());
                questionToModerate.setStatus(mStatus);

                // With no connectivity the request is not sent; the user sees the no-connection
                // dialog and the question keeps its status.
                if (!Reachability.isConnected()) {
                    showNoConnectionDialog();
                } else {
                    RequestsManager.updateStatusQuestion(questionToModerate);
                }
            }
        }
    }

    /**
     * The new state is the inverse of the current like bookmark, so like is saved as 1 when not
     * yet liked and 0 otherwise. The count moves by one in the same direction (7 becomes 8 on a
     * like), and that number is written to the database and shown. The icon is picked by reading
     * isLiked again after the async save has been started.
     */
    private void setLike(ColoredImageView likeButton, ColoredTextView likeCountView, Question question) {
        boolean toggle = !isLiked(question);
        BookmarkManager.saveActionAsync(question, "like", toggle ? 1 : 0);
        Analytics.sendLikeEvent(question.getType(), question.getEntity(), question.getId(), toggle);

        AppgradeDatabase database = AppgradeDatabase.getInstance();
        if (toggle) {
            question.setLikes(question.getLikes() + 1);
        } else {
            question.setLikes(question.getLikes() - 1);
        }
        database.updateBookmarkCount("like", question, question.getLikes());

        likeCountView.setText(String.valueOf(question.getLikes()));
        likeButton.setImageResource(isLiked(question) ? R.drawable.icon_like_on : R.drawable.icon_like_off);
    }

    protected boolean isLiked(Entity entity) {
        // A question counts as liked only when its like bookmark exists and its active flag equals
        // 1; a missing bookmark means not liked.
        Bookmark likeBookmark = (Bookmark) entity.getBookmarks().get("like");
        return (likeBookmark != null && likeBookmark.getActive() == 1);
    }

    /**
     * Debounces taps across the whole adapter, then requires a logged-in user before toggling.
     */
    private class LikeClickListener implements View.OnClickListener {

        private final Question mQuestion;
        private ColoredTextView mLikeCount;

        public LikeClickListener(Question question, ColoredTextView likeCount) {
            mQuestion = question;
            mLikeCount = likeCount;
        }

        @Override
        public void onClick(View view) {
            // A tap within 1000 ms of the last accepted tap on any row is dropped. If the last one
            // was at 5000 ms, a tap at 5800 ms is ignored and one at 6000 ms goes through. Only
            // accepted taps move the timestamp.
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();

            if (User.isLoggedIn()) {
                // The clicked view is the like button itself, so it is cast back to update its
                // icon.
                setLike((ColoredImageView) view, mLikeCount, mQuestion);
            } else {
                DialogUtils.showLoginDialog(mBaseActivity);
            }
        }
    }

    /**
     * Shown when a moderation tap finds no connection; it can be cancelled, and its single neutral
     * button only dismisses it.
     */
    protected void showNoConnectionDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(mBaseActivity);
        dialog.setTitle(ResourceManager.getString(R.string.login_error_bad_connection_title))
                .setMessage(ResourceManager.getString(R.string.question_change_status_no_connection))
                .setCancelable(true)
                .setNeutralButton(ResourceManager.getString(R.string.comment_got_it),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }
                );
        dialog.show();
    }
}
