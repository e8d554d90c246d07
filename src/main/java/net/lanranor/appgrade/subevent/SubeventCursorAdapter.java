/*
 * Shows subevent rows from a database cursor as list cells. The constructor reads each remaining
 * cursor row once into a Subevent, copying id, name, timezone, address, start and end times and
 * one image source. newView inflates an empty subevent cell, and bindView fills it from the cached
 * Subevent whose list index equals the cursor's current position.
 */
package net.lanranor.appgrade.subevent;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import net.lanranor.R;
import net.lanranor.appgrade.container.SubeventViewHolder;
import net.lanranor.model.Attachment;
import net.lanranor.model.Subevent;

public class SubeventCursorAdapter extends CursorAdapter {

    /**
     * Subevents in cursor row order. Index i holds row i only when the cursor sits before its
     * first row at construction.
     */
    private final ArrayList<Subevent> mSubeventArrayList = new ArrayList<>();

    @SuppressWarnings("deprecation")
    public SubeventCursorAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);

        // Walks the shared cursor to its end. CursorAdapter moves the cursor back to the row being
        // shown before it calls bindView.
        while (mCursor.moveToNext()) {
            Subevent subevent = new Subevent();
            subevent.setEntity("subevent");
            subevent.setId(mCursor.getLong(mCursor.getColumnIndex("_id")));
            subevent.setName(mCursor.getString(mCursor.getColumnIndex("name")));
            subevent.setTimezone(mCursor.getString(mCursor.getColumnIndex("timezone")));
            subevent.setAddress(mCursor.getString(mCursor.getColumnIndex("address")));
            subevent.setStartTime(mCursor.getLong(mCursor.getColumnIndex("start_time")));
            subevent.setEndTime(mCursor.getLong(mCursor.getColumnIndex("end_time")));
            Attachment attachment = new Attachment();
            // A new Attachment gets exactly one image entry per row. It is the row's source value,
            // even when that value is null.
            attachment.getImage().add(mCursor.getString(mCursor.getColumnIndex("source")));
            subevent.setAttachment(attachment);
            mSubeventArrayList.add(subevent);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.cell_entity_subevent, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Uses the cache filled in the constructor, not the cursor's columns, so cells show rows
        // as they were read then.
        Subevent subevent = mSubeventArrayList.get(mCursor.getPosition());
        new SubeventViewHolder(context, view).setSubevent(subevent);
    }
}
