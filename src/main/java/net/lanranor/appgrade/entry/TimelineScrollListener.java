/*
 * Scroll listener for the timeline list that drives paging and bookmark-count refreshes. onScroll
 * asks the fragment for more items when the last row comes into view and no load is running.
 * onScrollStateChanged runs when the list comes to rest and the two flags read once in the
 * constructor allow it. It then requests bookmark counts for the visible adapter items.
 */
package net.lanranor.appgrade.entry;

import android.widget.AbsListView;

import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.util.ResourceManager;

public class TimelineScrollListener implements AbsListView.OnScrollListener {
    private final EntryFragment mFragment;
    private final int mHeaderCount;
    private final EntryAdapter mAdapter;
    private final boolean mFlagEntryInteractionEnable;
    private final boolean mEventLoginDisable;

    public TimelineScrollListener(EntryFragment fragment, int headerCount, EntryAdapter adapter) {
        super();
        mFragment = fragment;
        mHeaderCount = headerCount;
        mAdapter = adapter;

        mFlagEntryInteractionEnable = ResourceManager.getFlag("entry_interaction_enable");
        mEventLoginDisable = ResourceManager.getFlag("event_login_disable");
    }

    public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {
        if (!mFragment.mIsLoading) {
            // Example: first visible 10, 5 visible rows and 15 total means the last row is on
            // screen, so the next page is requested; the mIsLoading check skips callbacks while a
            // load runs.
            if (mFragment.mHasMoreItems && (firstVisible + visibleCount == totalCount)) {
                mFragment.loadMoreItems();
            }
        }
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (!mEventLoginDisable) {
            if (mFlagEntryInteractionEnable && scrollState == SCROLL_STATE_IDLE) {
                // List positions count header rows, so subtracting mHeaderCount gives adapter
                // indices; with one header, positions 1 to 4 become 0 to 3.
                int firstVisible = view.getFirstVisiblePosition() - mHeaderCount;
                int lastVisible = view.getLastVisiblePosition() - mHeaderCount;

                // Check if all visible cards are valid
                if (firstVisible >= 0 && lastVisible <= mAdapter.getCount()) {
                    // The loop runs from firstVisible up to but not including lastVisible, passing
                    // each non-null item with its index.
                    for (int i = firstVisible; i < lastVisible; i++) {
                        if (mAdapter.getItem(i) != null) {
                            RequestsManager.getBookmarkCount(mAdapter.getItem(i), i);
                        }
                    }
                }
            }
        }
    }
}
