/*
 * Lists every note in a recycler view, or shows an empty state when there are none, and opens a
 * blank NoteDetailFragment from the floating button. The notes are read once in onCreateView, so
 * the list reflects the data at the time the view is built.
 */
package net.lanranor.appgrade.note;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;

import net.lanranor.R;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.model.Note;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.ColoredImageView;
import net.lanranor.views.ColoredTextView;

public class NoteFragment extends ContentFragment {
    @Bind(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @Bind(R.id.empty_layout)
    LinearLayout mEmptyLayout;
    @Bind(R.id.empty_title)
    ColoredTextView mEmptyTitle;
    @Bind(R.id.empty_description)
    TextView mEmptyDescription;
    @Bind(R.id.empty_image)
    ColoredImageView mEmptyImage;
    private String mListEntity;

    @OnClick(R.id.fab)
    public void newNoteOnClickListener() {
        // A fragment built without arguments starts a new, empty note.
        getBaseActivity().switchContent(new NoteDetailFragment());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_note, container, false);
        ButterKnife.bind(this, view);

        // The entity name selects the empty-view strings: "note" reads "note_empty_title" and
        // "note_empty_description".
        mListEntity = "note";

        getBaseActivity().setBannerBehavior(View.GONE);
        getBaseActivity().configureActionBar(ResourceManager.getTitle(R.string.note_title));
        ArrayList<Note> notes = Note.retrieveAllData();

        mRecyclerView.setLayoutManager(new LinearLayoutManager(mRecyclerView.getContext()));
        NoteRecyclerViewAdapter adapter = new NoteRecyclerViewAdapter(
                notes,
                getBaseActivity());
        mRecyclerView.setAdapter(adapter);

        // Only one of the list and the empty layout is visible at a time.
        if (notes.isEmpty()) {
            showEmptyView();
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            mEmptyLayout.setVisibility(View.GONE);
        }

        return view;
    }

    public void showEmptyView() {
        mRecyclerView.setVisibility(View.GONE);
        mEmptyLayout.setVisibility(View.VISIBLE);
        mEmptyTitle.setText(ResourceManager.getString(mListEntity + "_empty_title"));
        mEmptyDescription.setText(ResourceManager.getString(mListEntity + "_empty_description"));
        mEmptyImage.setImageResource(R.drawable.no_content_image);
    }

    @Override
    protected String getPageName() {
        return "Note List";
    }
}
