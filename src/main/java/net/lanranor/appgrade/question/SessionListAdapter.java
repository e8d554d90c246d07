/*
 * Shows one card per ongoing session with its name, a start-to-end time line, an optional category
 * and a question count. Users with super user access also see a pending-question count. Tapping a
 * card opens QuestionOnGoingFragment for that session's id. The list is held by reference and
 * replaced as a whole through updateData, which redraws every row.
 */
package net.lanranor.appgrade.question;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.framework.app.BaseActivity;
import net.lanranor.model.OnGoing;
import net.lanranor.model.User;
import net.lanranor.util.BitmapUtils;
import net.lanranor.util.DateFormatter;
import net.lanranor.util.ResourceManager;

public class SessionListAdapter extends RecyclerView.Adapter<SessionListAdapter.ViewHolder> {

    /**
     * Static constants are resolved once, when the class is first initialised, so both strings
     * keep the values they had at that moment.
     */
    private static final String STRING_TIME_FORMAT = ResourceManager.getString
            (R.string.time_format);
    /**
     * Padded with a space on each side so it sits between the two formatted times.
     */
    private static final String STRING_ATTRACTION_HOUR = " " + ResourceManager.getString(R.string
            .attraction_hour) + " ";
    /**
     * Built once per adapter from the time_format pattern in the device's default locale.
     */
    private final SimpleDateFormat mTimeFormat;
    private BaseActivity mBaseActivity;
    private List<OnGoing> mSessionList;

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public final View view;
        public CardView mCardView;
        public final TextView mSessionName;
        public final TextView mSessionInfo;
        public final TextView mSessionTotalQuestions;
        public final TextView mSessionPendingQuestions;

        public ViewHolder(View cardView) {
            super(cardView);
            view = cardView;
            mCardView = (CardView) cardView.findViewById(R.id.card_view);
            mSessionName = (TextView) cardView.findViewById(R.id.session_title);
            mSessionInfo = (TextView) cardView.findViewById(R.id.schedule_description);
            mSessionTotalQuestions = (TextView) cardView.findViewById(R.id.total_questions);
            mSessionPendingQuestions = (TextView) cardView.findViewById(R.id
                    .total_question_section_pending);
        }
    }

    public SessionListAdapter(List<OnGoing> onGoingList, BaseActivity baseActivity) {
        mSessionList = onGoingList;
        mBaseActivity = baseActivity;
        mTimeFormat = new SimpleDateFormat(STRING_TIME_FORMAT, Locale.getDefault());
    }

    @Override
    public SessionListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mBaseActivity).inflate(R.layout.sessions_questions, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final so the click listener below can capture this row's session.
        final OnGoing session = mSessionList.get(position);
        long startDate = session.getStartDate();
        long endDate = session.getEndDate();
        // The listener is replaced on every bind, so a recycled card opens the session it now
        // shows rather than the one it showed before.
        holder.mCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBaseActivity.switchContent(QuestionOnGoingFragment.newInstance(session.getId()));
            }
        });

        // SimpleDateFormat.format takes each long as milliseconds since the epoch.
        String displayTime = mTimeFormat.format(startDate) + STRING_ATTRACTION_HOUR +
                mTimeFormat.format(endDate);
        displayTime = DateFormatter.correctTime(displayTime);
        holder.mSessionName.setText(session.getName());
        // The category is appended after a dash only when it is non-empty; otherwise only the time
        // is shown.
        if (!TextUtils.isEmpty(session.getCategorySession())) {
            holder.mSessionInfo.setText(displayTime + " - " + session.getCategorySession());
        } else {
            holder.mSessionInfo.setText(displayTime);
        }

        int nbQuestions = session.getQuestionCount();

        // Only a count of exactly 1 takes the singular text; 0 and every other count take the
        // plural one.
        int textQuestionResId = nbQuestions == 1 ? R.string.quantity_question_singular : R
                .string.quantity_question_plural;
        // The chosen string is used as a format pattern, with the count as its single argument.
        holder.mSessionTotalQuestions.setText(String.format(ResourceManager.getString(textQuestionResId), nbQuestions));
        holder.mSessionTotalQuestions.setTextColor(AppgradeApplication.disabledColor);
        // The drawables shown with the text are tinted to the same disabled color as the text.
        BitmapUtils.tintCompoundColoredDrawables(holder.mSessionTotalQuestions, AppgradeApplication.disabledColor);
        int nbQuestionsPending = session.getQuestionPendingCount();
        // The pending view is shown only when there are pending questions and hidden otherwise,
        // so a recycled holder does not keep a count from another session.
        if (User.hasSuperUserAccess() && nbQuestionsPending > 0) {
            holder.mSessionPendingQuestions.setVisibility(View.VISIBLE);
            holder.mSessionPendingQuestions.setTextColor(ResourceManager.getColor(R.color.pending_approval));
            holder.mSessionPendingQuestions.setText( nbQuestionsPending + " " + ResourceManager.getString(R.string.question_section_pending));
        } else {
            holder.mSessionPendingQuestions.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return mSessionList.size();
    }

    /**
     * Swaps the list reference and redraws all rows, since no finer change notification is sent.
     */
    public void updateData(List<OnGoing> recentSessionList) {
        mSessionList = recentSessionList;
        notifyDataSetChanged();
    }

}
