/*
 * Supplies a short drop-down list of subevent names from a cursor. The constructor caches id, name
 * and slug for at most the first four rows. getCount reports the cache size, so the list never
 * shows more rows than that, and bindView writes each cached name into a simple text row.
 */
package net.lanranor.appgrade.subevent;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import net.lanranor.model.Subevent;

public class SubeventDropDownCursorAdapter extends CursorAdapter {

    private final ArrayList<Subevent> mSubeventArrayList = new ArrayList<Subevent>();

    @SuppressWarnings("deprecation")
    public SubeventDropDownCursorAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);

        // The counter rises before the check, so the loop stops on the fifth row without adding
        // it. For example, a 10-row cursor yields 4 entries, and a 3-row cursor yields 3.
        int counter = 0;
        while (mCursor.moveToNext()) {
            counter++;

            if (counter == 5) {
                break;
            }

            Subevent subevent = new Subevent();
            subevent.setId(mCursor.getLong(mCursor.getColumnIndex("_id")));
            subevent.setName(mCursor.getString(mCursor.getColumnIndex("name")));
            subevent.setSlug(mCursor.getString(mCursor.getColumnIndex("slug")));
            mSubeventArrayList.add(subevent);
        }

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // The index is the cursor's current row, which stays below the cache size because getCount
        // limits the positions asked for.
        Subevent subevent = mSubeventArrayList.get(mCursor.getPosition());

        TextView title = (TextView)view.findViewById(android.R.id.text1);
        title.setText(subevent.getName());
    }

    @Override
    public int getCount() {
        // Overrides the cursor's row count, which caps the drop-down at the cached entries.
        return mSubeventArrayList.size();
    }
}
