/*
 * Fills a list of services from the database for a search query, and a tapped row ends the hosting
 * activity with that row's type and info. onCreateView builds the list, wires the tap and fills it
 * once with an empty query; the activity then calls loadList again as its query changes. loadList
 * either gives a new SimpleCursorAdapter the query's cursor or closes the cursor and shows the
 * empty layout instead.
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

/**
 * Services tab of FloorplanSearchActivity: one row per kind of service (type and info), and the
 * chosen row goes back to FloorplanFragment as the PLACE_TYPE and PLACE_INFO extras.
 */
public class FloorplanServiceFragment extends Fragment {

    /**
     * Null until onCreateView runs, which is what loadList checks to skip filling a tab with no
     * view.
     */
    private ListView mListView;
    private LinearLayout mEmptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_simple_list, container, false);
        mListView = (ListView) view.findViewById(R.id.listView);
        mEmptyView = (LinearLayout) view.findViewById(R.id.empty_layout);

        // 16 dp turned into pixels for this screen; with the outside-overlay style the scrollbar
        // sits in that side padding at the edge.
        int padding = DpiToPixelConverter.convert(getContext(), 16);
        mListView.setPadding(padding, 0, padding, 0);
        mListView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A cursor adapter's item is its cursor moved to that position, so these reads
                // take the columns of the tapped row.
                Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                getActivity().getIntent().putExtra(FloorplanSearchActivity.PLACE_TYPE, cursor.getString(cursor.getColumnIndex("type")));
                getActivity().getIntent().putExtra(FloorplanSearchActivity.PLACE_INFO, cursor.getString(cursor.getColumnIndex("info")));
                // The activity's own intent is returned with the extras added, then the keyboard
                // is hidden before finish so it does not stay open over the next screen.
                getActivity().setResult(Activity.RESULT_OK, getActivity().getIntent());
                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mListView.getWindowToken(), 0);
                getActivity().finish();
            }
        });

        loadList("");
        return view;
    }

    /**
     * The activity calls this on every query change, also while this tab has no view (or is not
     * shown at all), and then there is nothing to fill.
     */
    protected void loadList(String query) {
        if (mListView == null) return;

        Cursor cursor = AppgradeDatabase.getInstance().retrieveAllVisibleServicesName(query);
        // Only a cursor with rows gets an adapter; an empty one is closed below, as no adapter
        // will own it.
        if (cursor.getCount() > 0) {
            // changeCursor(null) closes the old adapter's cursor before a new adapter replaces it.
            if (mListView.getAdapter() instanceof SimpleCursorAdapter) {
                ((SimpleCursorAdapter) mListView.getAdapter()).changeCursor(null);
            }
            // Maps only the "info" column to the one-line platform item; flag 0 registers no
            // content observer.
            SimpleCursorAdapter adapter = new SimpleCursorAdapter(getContext(), android.R.layout.simple_list_item_1, cursor, new String[] {"info"}, new int[] {android.R.id.text1}, 0);
            mListView.setAdapter(adapter);
            mListView.setVisibility(View.VISIBLE);
            // Undoes the empty layout an earlier query with no rows may have shown.
            mEmptyView.setVisibility(View.GONE);
        }
        else {
            cursor.close();
            showEmptyView();
        }
    }

    private void showEmptyView() {
        mListView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.VISIBLE);
        mEmptyView.findViewById(R.id.empty_description).setVisibility(View.GONE);
        ((ColoredTextView) mEmptyView.findViewById(R.id.empty_title)).setText(ResourceManager.getString(R.string.floorplan_service_empty_title));
        ((ColoredImageView) mEmptyView.findViewById(R.id.empty_image)).setImageResource(R.drawable.no_content_image);
    }
}
