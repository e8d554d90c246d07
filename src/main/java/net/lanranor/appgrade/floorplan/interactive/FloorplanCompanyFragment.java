/*
 * Lists the companies that have places and returns the chosen one to the calling activity. The
 * list is backed by a database cursor shown through a cursor adapter. Tapping a row stores its id
 * as "companyId" in the activity's intent, sets RESULT_OK and finishes the activity. loadList runs
 * once on creation with an empty query and can be called again to reload with a new query. Any
 * query with no rows switches to an empty view.
 */
package net.lanranor.appgrade.floorplan.interactive;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.util.DpiToPixelConverter;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.ColoredImageView;
import net.lanranor.views.ColoredTextView;

public class FloorplanCompanyFragment extends Fragment {

	private ListView mListView;
	private LinearLayout mEmptyView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_simple_list, container, false);
        mListView = (ListView) view.findViewById(R.id.listView);
        mEmptyView = (LinearLayout) view.findViewById(R.id.empty_layout);

        int padding = DpiToPixelConverter.convert(getContext(), 16);
        mListView.setPadding(padding, 0, padding, 0);
        mListView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The id passed here is the adapter's row id, which a cursor adapter takes from
				// the cursor's "_id" column.
				getActivity().getIntent().putExtra("companyId", id);
				getActivity().setResult(Activity.RESULT_OK, getActivity().getIntent());
				((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mListView.getWindowToken(), 0);
				getActivity().finish();
			}
        });
        loadList("");
        return view;
	}

    protected void loadList(String query) {
		final Cursor cursor = AppgradeDatabase.getInstance().retrieveCompaniesWithPlaces(query);
		if(cursor.getCount() > 0) {
			// changeCursor(null) on the old adapter closes its cursor before a new adapter
			// replaces it, so repeated queries do not leave cursors open.
			if (mListView.getAdapter() instanceof SimpleCursorAdapter) {
				((SimpleCursorAdapter) mListView.getAdapter()).changeCursor(null);
			}
			// The new adapter keeps the cursor and shows its "name" column in the single text view
			// of each row.
			SimpleCursorAdapter adapter = new SimpleCursorAdapter(getContext(), android.R.layout.simple_list_item_1, cursor, new String[] {"name"}, new int[] {android.R.id.text1}, 1);
	        mListView.setAdapter(adapter);
            mListView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
		}
		else {
			// No adapter takes this empty cursor, so it has to be closed here.
			cursor.close();
			showEmptyView();
		}
	}

    public void showEmptyView() {
        mListView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.VISIBLE);
        // The empty state shows only a title and an image; the description view is hidden.
        mEmptyView.findViewById(R.id.empty_description).setVisibility(View.GONE);
        String emptyTitle = ResourceManager.getString("floorplan_company_empty_title");
        ((ColoredTextView) mEmptyView.findViewById(R.id.empty_title)).setText(emptyTitle);
        ((ColoredImageView) mEmptyView.findViewById(R.id.empty_image)).setImageResource(R.drawable.no_content_image);
    }
}
