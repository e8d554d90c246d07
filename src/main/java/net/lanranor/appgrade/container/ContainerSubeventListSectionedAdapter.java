/*
 * Wraps ContainerSubeventListAdapter and inserts heading rows at given positions, mapping each
 * list position either to a heading or to a position in the base adapter. setSections turns each
 * Section's base-data position into its position in the combined list. It stores the sections in a
 * SparseArray keyed by that combined position. View types from the base adapter are shifted up by
 * one so type 0 is free for headings, and onCreateViewHolder shifts them back before delegating.
 */
package net.lanranor.appgrade.container;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import net.lanranor.R;
import net.lanranor.appgrade.question.ListSectionedAdapter;

public class ContainerSubeventListSectionedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int SECTION_TYPE = 0;

    private ContainerSubeventListAdapter mBaseAdapter;
    /**
     * Keyed by sectioned position; SparseArray keeps its keys sorted, which getCorrectPosition
     * relies on when it scans with valueAt.
     */
    private SparseArray<Section> mSections = new SparseArray<Section>();

    public ContainerSubeventListSectionedAdapter(ContainerSubeventListAdapter baseAdapter) {
        mBaseAdapter = baseAdapter;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        if (type == SECTION_TYPE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_subevent_view_section, parent, false);
            return new ListSectionedAdapter.SectionViewHolder(view);
        }
        // Undoes the +1 added in getItemViewType so the base adapter sees its own type values.
        return mBaseAdapter.onCreateViewHolder(parent, type - 1);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isSectionHeaderPosition(position)) {
            ((ListSectionedAdapter.SectionViewHolder) holder).title.setText(mSections.get(position).title);
        } else {
            mBaseAdapter.onBindViewHolder((SubeventViewHolder) holder, getCorrectPosition(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeaderPosition(position) ? SECTION_TYPE : mBaseAdapter.getItemViewType(getCorrectPosition(position)) + 1;
    }

    public static class Section {
        CharSequence title;
        int sectionedPosition;
        /**
         * firstPosition is the base-data index the heading comes before; sectionedPosition is
         * filled in by setSections.
         */
        int firstPosition;

        public Section(int firstPosition, CharSequence title) {
            this.firstPosition = firstPosition;
            this.title = title;
        }

        public CharSequence getTitle() {
            return title;
        }
    }

    public void setSections(List<Section> sections) {
        mSections.clear();
        int offset = 0;

        for (Section section : sections) {
            // Each earlier heading pushes this one down one row, so firstPositions 0 and 2 become
            // sectioned positions 0 and 3.
            section.sectionedPosition = section.firstPosition + offset;
            mSections.append(section.sectionedPosition, section);
            offset++;
        }
        notifyDataSetChanged();
    }

    /**
     * Subtracts one for every heading at or before the position: with headings at 0 and 3,
     * position 4 maps to 2 and position 1 maps to 0, while a heading position gives -1.
     */
    public int getCorrectPosition(int sectionedPosition) {
        if (isSectionHeaderPosition(sectionedPosition)) {
            return -1;
        }
        int offset = 0;
        for (int i = 0; i < mSections.size(); i++) {
            if (mSections.valueAt(i).sectionedPosition > sectionedPosition) {
                break;
            }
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
               ? -1L
               : mBaseAdapter.getItemId(getCorrectPosition(position));
    }

    @Override
    public int getItemCount() {
        // Each section adds exactly one heading row.
        return (mBaseAdapter.getItemCount() + mSections.size());
    }
}
