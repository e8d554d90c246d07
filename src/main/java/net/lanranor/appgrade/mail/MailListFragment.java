/*
 * Lists mail threads from the local database, with the query chosen by the unified-login flag for
 * the app event. configureList either attaches a new cursor adapter and closes the cursor it
 * replaces, or it shows an empty view whose text depends on login state. The scroll position is
 * saved on pause and before a reload, and restored on resume and after a reload. Tapping a row
 * opens a MailThreadFragment for that row's _id.
 */
package net.lanranor.appgrade.mail;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.ListFragment;
import net.lanranor.model.User;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.ColoredTextView;

public class MailListFragment extends ListFragment {

	private String mScreenName;
	/**
	 * Index of the first visible row; together with mTopPosition it is restored through
	 * setSelectionFromTop, and both start at 0, so the first display begins at the top.
	 */
	private int mListPosition = 0;
	/**
	 * Pixel offset of the first visible row's top edge, measured from the list's top padding.
	 */
	private int mTopPosition = 0;
	/**
	 * The cursor behind the current adapter. This fragment closes it when it is replaced or when
	 * the list becomes empty.
	 */
	private Cursor mCursor;
	
	public static MailListFragment newInstance() {
		MailListFragment fragment = new MailListFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mScreenName = "Mail List";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getBaseActivity().setBannerBehavior(0);
		setHasOptionsMenu(true);
		mListEntity = "mail";
		mListType = "mail";

		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        // Pull-to-refresh is turned off, so the list reloads only through update().
        mSwipeRefreshLayout.setEnabled(false);
		configureList();
	}
	
	private void configureList() {
		mListView.setVisibility(View.VISIBLE);
		mEmptyView.setVisibility(View.GONE);
        Cursor cursor;
        if (ResourceManager.getFlag("event_unified_login_enable", AppgradeApplication.getAppEventSlug())) {
            cursor = AppgradeDatabase.getInstance().retrieveMailsWithPersonFromAppEventSlug();
        } else {
            cursor = AppgradeDatabase.getInstance().retrieveMailsWithPerson();
        }

        // The default selector is kept so it can be restored when rows exist; the empty state uses
        // a transparent selector and no dividers.
        final Drawable selector = mListView.getSelector();
        mListView.setDividerHeight(0);
        mListView.setSelector(android.R.color.transparent);
        mListView.setDrawSelectorOnTop(false);

        if (cursor.getCount() > 0) {
            MailCursorAdapter adapter = new MailCursorAdapter(getActivity(), cursor, true);
            mListView.setSelector(selector);
            mListView.setDividerHeight(1);
            mListView.setDrawSelectorOnTop(true);
            mListView.setAdapter(adapter);
            // The old cursor is closed only after the new adapter is set, so the list never reads
            // from a closed cursor.
            if (mCursor != null) {
                mCursor.close();
            }
            mCursor = cursor;
			setListPosition();
            // Each reload installs a new listener bound to the new cursor, so a click always reads
            // from the cursor that backs the adapter being shown.
            final Cursor c = cursor;
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The click position is used directly as the cursor row index.
                    c.moveToPosition(position);
                    long mailId = c.getLong(c.getColumnIndex("_id"));
                    c.getString(c.getColumnIndex("event_slug"));
                    getBaseActivity().switchContent(MailThreadFragment.newInstance(mailId));
                    ((MainActivity)getBaseActivity()).closeDrawers();
                }
            });
        } else {
            // An empty query result is closed at once. Any previous adapter is detached before its
            // cursor is closed.
            cursor.close();
            if (mCursor != null) {
                mListView.setAdapter(null);
                mCursor.close();
                mCursor = null;
            }
            showEmptyView(false);
        }
	}
	
	// Reloads the list while keeping the scroll position.
	@Override
	public void update() {
		// Example: the first visible row is 5, its top is at -12 px and the padding is 8 px, so
		// the saved offset is -20. After the reload, row 5 sits 20 px above the padded top edge.
		saveListPosition();
		configureList();
		// configureList already restores the position when rows exist; this call runs again after
		// it whatever the outcome.
		setListPosition();
	}
	
	private void setListPosition() {
		mListView.setSelectionFromTop(mListPosition, mTopPosition);
	}

    private void saveListPosition() {
        mListPosition = mListView.getFirstVisiblePosition();
        View v = mListView.getChildAt(0);
        // getChildAt(0) is null when the list has no visible children, and the offset then falls
        // back to 0.
        mTopPosition = (v == null) ? 0 : (v.getTop() - mListView.getPaddingTop());
    }
	
	@Override
	public void onResume() {
		super.onResume();
		setListPosition();
	}

	@Override
	public void onPause() {
		super.onPause();
		saveListPosition();
	}
	
	@Override
	protected String getPageName() {
		return mScreenName;
	}

	@Override
	protected void showEmptyView(boolean refreshFailed) {
        mListView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.VISIBLE);

        boolean loggedIn = User.isLoggedIn(AppgradeApplication.getEventSlugWithUnifiedLogin());
        String title;
        String description;

        if (loggedIn) {
            // The resource names are built from the list type, which gives "mail_empty_title" and
            // "mail_empty_description".
            title = ResourceManager.getString(mListType + "_empty_title");
            description = ResourceManager.getString(mListType + "_empty_description");
        } else {
            title = ResourceManager.getString(R.string.mail_logged_out_title);
            description = ResourceManager.getString(R.string.mail_logged_out_description);
        }

        ColoredTextView emptyTitle = (ColoredTextView) mEmptyView.findViewById(R.id.empty_title);
        emptyTitle.setText(title);
        TextView emptyDescription = (TextView) mEmptyView.findViewById(R.id.empty_description);
        emptyDescription.setText(description);

        View emptyImage = mEmptyView.findViewById(R.id.empty_image);
        // The empty image is hidden in both the logged-in and the logged-out case.
        emptyImage.setVisibility(View.GONE);
	}	
}
