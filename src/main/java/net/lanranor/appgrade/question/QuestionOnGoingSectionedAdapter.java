/*
 * Presents question rows from a wrapped QuestionOnGoingAdapter with section header rows inserted
 * between them, translating each adapter position to the wrapped adapter's position. setSections
 * records each header at its position in the combined list. onCreateViewHolder, onBindViewHolder,
 * getItemViewType, getItemId and getItem first check whether a position is a header: headers are
 * handled here, and other rows go to the wrapped adapter with the headers counted out. Wrapped
 * view types are shifted up by one, so types of zero or more stay clear of the header type; the
 * wrapped data changes through updateData and updateCount.
 */
package net.lanranor.appgrade.question;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.R;
import net.lanranor.model.Interaction;
import net.lanranor.model.Question;

public class QuestionOnGoingSectionedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int SECTION_TYPE = 0;

    /**
     * Header sections keyed by their position in the combined list; any key that holds a value
     * marks a header row.
     */
    private SparseArray<Section> mSections = new SparseArray<>();

    private QuestionOnGoingAdapter mQuestionOnGoingAdapter;

    public QuestionOnGoingSectionedAdapter(QuestionOnGoingAdapter baseAdapter) {
        mQuestionOnGoingAdapter = baseAdapter;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == SECTION_TYPE) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_section, parent, false);
            return new SectionViewHolder(view);
        } else {
            // Undoes the +1 applied in getItemViewType, so the wrapped adapter receives its own
            // view type.
            return mQuestionOnGoingAdapter.onCreateViewHolder(parent, viewType - 1);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isSectionHeaderPosition(position)) {
            ((SectionViewHolder) holder).title.setText(mSections.get(position).title);
        } else {
            mQuestionOnGoingAdapter.onBindViewHolder(holder, getCorrectPosition(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeaderPosition(position)
                ? SECTION_TYPE
                : mQuestionOnGoingAdapter.getItemViewType(getCorrectPosition(position)) + 1;
    }

    /**
     * Sections must arrive in ascending firstPosition order, since each earlier header pushes the
     * later ones down one row. Example: firstPositions 0 and 3 become sectioned positions 0 and 4,
     * because item 3 is preceded by the first header.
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
     * Counts the headers whose firstPosition is at or before the wrapped position, stopping at the
     * first later one. Example with sections at 0 and 3: position 3 passes both, so it maps to 5.
     */
    public int positionToSectionedPosition(int position) {
        int offset = 0;
        for (int i = 0; i < mSections.size(); i++) {
            if (mSections.valueAt(i).firstPosition > position) {
                break;
            }
            ++offset;
        }
        return position + offset;
    }

    /**
     * Subtracts one for each header at or before the combined position; header rows themselves
     * return -1. Example with headers at 0 and 4: position 5 passes both headers and maps to
     * wrapped item 3.
     */
    public int getCorrectPosition(int position) {
        if (isSectionHeaderPosition(position)) {
            return -1;
        }
        int offset = 0;
        for (int i = 0; i < mSections.size(); i++) {
            if (mSections.valueAt(i).sectionedPosition > position) {
                break;
            }
            --offset;
        }
        return position + offset;
    }

    public boolean isSectionHeaderPosition(int position) {
        return mSections.get(position) != null;
    }

    public Interaction getItem(int positionSectionned) {
        int position = getCorrectPosition(positionSectionned);
        return mQuestionOnGoingAdapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return isSectionHeaderPosition(position)
                ? -1
                : mQuestionOnGoingAdapter.getItemId(getCorrectPosition(position));
    }

    @Override
    public int getItemCount() {
        // Each stored section adds exactly one header row to the wrapped adapter's count.
        return mQuestionOnGoingAdapter.getItemCount() + mSections.size();
    }

    public void updateData(ArrayList<Question> questions) {
        mQuestionOnGoingAdapter.updateData(questions);
    }

    /**
     * Writes the new like and comment counts only when the row at this combined position still
     * holds the question with the given id, so a shifted list leaves other questions untouched.
     */
    public void updateCount(long id, int position, int likesCount, int commentsCount) {
        // Update the count for the correct item; any error while doing so is ignored
        try {
            if (getItemId(position) != 0) {
                Question question = mQuestionOnGoingAdapter.getItem(getCorrectPosition(position));
                if (question.getId() == id) {
                    question.setLikes(likesCount);
                    question.setComments(commentsCount);
                }
            }
        } catch (Exception e) {
        }
    }

    public static class Section {

        int sectionedPosition;

        int firstPosition;

        CharSequence title;

        public Section(int firstPosition, CharSequence title) {
            this.firstPosition = firstPosition;
            this.title = title;
        }

        public CharSequence getTitle() {
            return title;
        }
    }

    public static class SectionViewHolder extends RecyclerView.ViewHolder {

        public TextView title;

        public SectionViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.section_name);
        }
    }
}
