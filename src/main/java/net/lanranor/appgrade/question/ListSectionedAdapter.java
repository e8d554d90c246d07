/*
 * Wraps a SessionListAdapter and inserts section header rows into its list, converting positions
 * between the wrapped list and the combined one. setSections stores each header at its shifted
 * position in a sparse array, so a position is a header exactly when the array holds an entry
 * there. Header rows use view type 0 and a title-only holder. Every other row is forwarded to the
 * wrapped adapter with its position converted back and 1 added to its view type, so the two type
 * ranges cannot clash.
 */
package net.lanranor.appgrade.question;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.lanranor.R;

public class ListSectionedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int SECTION_TYPE = 0;
    /**
     * Keyed by each header's position in the combined list, in the increasing order in which
     * setSections appends them.
     */
    private SparseArray<Section> mSections = new SparseArray<>();

    private SessionListAdapter mBaseAdapter;

    public ListSectionedAdapter(SessionListAdapter baseAdapter) {
        mBaseAdapter = baseAdapter;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == SECTION_TYPE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_section, parent, false);
            return new SectionViewHolder(view);
        }

        // undo the viewType offset added in getItemViewType
        return mBaseAdapter.onCreateViewHolder(parent, viewType - 1);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isSectionHeaderPosition(position))
            ((SectionViewHolder) holder).title.setText(mSections.get(position).title);
        else
            mBaseAdapter.onBindViewHolder((SessionListAdapter.ViewHolder) holder, getCorrectPosition(position));
    }

    @Override
    public int getItemViewType(int position) {
        // offset the viewType, because 0 is reserved for the section headers
        return isSectionHeaderPosition(position)
                ? SECTION_TYPE
                : mBaseAdapter.getItemViewType(getCorrectPosition(position)) + 1;
    }

    public static class SectionViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public SectionViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.section_name);
        }
    }

    public static class Section {
        /**
         * firstPosition is the wrapped-list index of the first item under the header;
         * sectionedPosition is filled in later by setSections.
         */
        int firstPosition;
        int sectionedPosition;
        CharSequence title;

        public Section(int firstPosition, CharSequence title) {
            this.firstPosition = firstPosition;
            this.title = title;
        }

        public CharSequence getTitle() {
            return title;
        }
    }

    /**
     * Expects sections sorted by firstPosition, since each header pushes later ones down by one.
     * First positions 0, 3 and 5 put the headers at 0, 4 and 7.
     */
    public void setSections(List<Section> sections) {
        mSections.clear();

        int offset = 0; // offset positions for the headers we're adding
        for (Section section : sections) {
            section.sectionedPosition = section.firstPosition + offset;
            mSections.append(section.sectionedPosition, section);
            ++offset;
        }

        notifyDataSetChanged();
    }

    /**
     * Adds one for each header whose first item is at or before the position. With headers at
     * first positions 0 and 3, item 4 maps to 4 + 2 = 6.
     */
    public int positionToSectionedPosition(int position) {
        int offset = 0;
        for (int i = 0; i < mSections.size(); i++) {
            if (mSections.valueAt(i).firstPosition > position)
                break;
            ++offset;
        }

        return position + offset;
    }

    /**
     * Subtracts one for each header at or before the position. With headers at 0, 4 and 7,
     * position 6 gives 6 - 2 = 4; a header position gives NO_POSITION.
     */
    public int getCorrectPosition(int sectionedPosition) {
        if (isSectionHeaderPosition(sectionedPosition))
            return RecyclerView.NO_POSITION;

        int offset = 0;
        for (int i = 0; i < mSections.size(); i++) {
            if (mSections.valueAt(i).sectionedPosition > sectionedPosition)
                break;
            --offset;
        }

        return sectionedPosition + offset;
    }

    public boolean isSectionHeaderPosition(int position) {
        return mSections.get(position) != null;
    }

    @Override
    public long getItemId(int position) {
        return isSectionHeaderPosition(position)
                ? RecyclerView.NO_ID : mBaseAdapter.getItemId(getCorrectPosition(position));
    }

    @Override
    public int getItemCount() {
        // Each section adds exactly one row to the wrapped adapter's count.
        return (mSections.size() + mBaseAdapter.getItemCount());
    }

}
