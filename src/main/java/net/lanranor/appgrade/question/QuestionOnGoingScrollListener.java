/*
 * Requests bookmark counts for the rows visible when the list stops scrolling: for each visible
 * position whose item id in the sectioned adapter is positive, it asks RequestsManager for that
 * item's counts.
 */
package net.lanranor.appgrade.question;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import net.lanranor.contentmanager.RequestsManager;

public class QuestionOnGoingScrollListener extends RecyclerView.OnScrollListener {

    private final QuestionOnGoingSectionedAdapter mQuestionOnGoingSectionedAdapter;

    public QuestionOnGoingScrollListener(QuestionOnGoingSectionedAdapter questionOnGoingSectionedAdapter) {
        mQuestionOnGoingSectionedAdapter = questionOnGoingSectionedAdapter;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        // Acts only once scrolling has settled, so no requests are made mid-scroll.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            int firstPosition  = layoutManager.findFirstVisibleItemPosition();
            int lastPosition  = layoutManager.findLastVisibleItemPosition();

            // A first position of -1 means nothing is visible, and a last position at or past the
            // item count is outside the adapter, so nothing is requested in either case.
            if ((firstPosition < 0)
                    || (lastPosition >= mQuestionOnGoingSectionedAdapter.getItemCount())) { return; }

            for (int i = firstPosition; i <= lastPosition; i++) {
                if (mQuestionOnGoingSectionedAdapter.getItemId(i) > 0) {
                    RequestsManager.getBookmarkCount(mQuestionOnGoingSectionedAdapter.getItem(i), i);
                }
            }

        }
    }
}
