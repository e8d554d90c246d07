/*
 * Binds a list of notes to card cells in a RecyclerView. Each card shows the note's text, its
 * first photo and, when present, a count of associated companies; the photo is loaded through
 * Universal Image Loader with placeholders and memory and disk caching. Tapping a card asks the
 * hosting BaseActivity to switch to a NoteDetailFragment for that note's id. The section color and
 * detail icon are read once in the adapter constructor and passed to each ViewHolder, which styles
 * its count label when it is created, so binding only changes text, image and visibility.
 */
package net.lanranor.appgrade.note;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.framework.app.BaseActivity;
import net.lanranor.model.Note;
import net.lanranor.util.BitmapUtils;
import net.lanranor.util.Placeholder;
import net.lanranor.util.ResourceManager;

public class NoteRecyclerViewAdapter extends RecyclerView.Adapter<NoteRecyclerViewAdapter.ViewHolder> {

    /**
     * This is the caller's list itself, not a copy, so item count and items are read from it on
     * each call.
     */
    private ArrayList<Note> mNoteList;
    private BaseActivity mBaseActivity;
    protected final int mListSectionColor;
    protected final int mDrawableDetailIcon;
    private DisplayImageOptions imageLoadingOptions;

    public NoteRecyclerViewAdapter(ArrayList<Note> noteList, BaseActivity baseActivity) {
        mNoteList = noteList;
        mBaseActivity = baseActivity;
        mDrawableDetailIcon = ResourceManager.getDetailIcon("exhibitor");
        mListSectionColor = AppgradeApplication.listSectionColor;
        Drawable placeholder = Placeholder.emptyThumbnailImage();
        // Built once and shared by every bind. The empty-thumbnail placeholder serves both failed
        // loads and empty URIs, and a separate image shows while a load is running.
        imageLoadingOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(placeholder)
                .showImageOnLoading(Placeholder.loadingThumbnailImage())
                .showImageForEmptyUri(placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_cell_note, parent, false);
        return new ViewHolder(view, mListSectionColor, mDrawableDetailIcon);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Note noteItem = mNoteList.get(position);
        if (noteItem != null) {
            // A new listener is set on each bind so that a recycled holder opens the note now at
            // this position, not the one it showed before.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mBaseActivity.switchContent(NoteDetailFragment.newInstance(noteItem.getId()));
                }
            });
            holder.mTextView.setText(noteItem.getInfo());

            ArrayList<String> photoArrayList = noteItem.getPhotoArrayList();
            if (photoArrayList != null && photoArrayList.size() > 0) {
                // Only the first photo of the list is shown.
                ImageLoader.getInstance().displayImage(photoArrayList.get(0), holder.mImageView, imageLoadingOptions);
                holder.mImageView.setVisibility(View.VISIBLE);
            } else {
                // Clearing the drawable keeps a recycled card from showing an earlier note's
                // photo, and GONE also removes the image's space from the card.
                holder.mImageView.setImageDrawable(null);
                holder.mImageView.setVisibility(View.GONE);
            }
        }
        showAssocImages(holder, noteItem);
    }

    /**
     * Shows the "company" entry of the note's association counts; for example, {company=3} shows
     * "3". A null map, an empty map or a map without that key hides the label. Every path sets
     * visibility because a recycled holder's label may still be visible from an earlier note.
     */
    private void showAssocImages(ViewHolder holder, Note note) {
        HashMap<String, Integer> assocCountMap = note.getAssocCount();
        if (assocCountMap != null && assocCountMap.size() > 0) {
            if (assocCountMap.containsKey("company")) {
                int count = assocCountMap.get("company");
                holder.mCompanyAssocCountText.setVisibility(View.VISIBLE);
                // Concatenating with "" passes a String, because setText with a bare int would be
                // read as a string resource id.
                holder.mCompanyAssocCountText.setText("" + count);
            } else {
                holder.mCompanyAssocCountText.setVisibility(View.GONE);
            }
        } else {
            holder.mCompanyAssocCountText.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mNoteList.size();
    }

    /**
     * Looks up the card's views once per inflated cell so that later binds skip findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mTextView;
        public final TextView mCompanyAssocCountText;
        public final ImageView mImageView;

        public ViewHolder(View view, int listSectionColor, int detailIcon) {
            super(view);
            mView = view;
            mImageView = (ImageView) view.findViewById(R.id.noteImageView);
            mTextView = (TextView) view.findViewById(R.id.noteTextView);
            mCompanyAssocCountText = (TextView) view.findViewById(R.id.companyAssocCountText);
            // Styling that does not depend on the note is done once per holder here, not in each
            // bind; the detail icon is set as the label's left drawable and then tinted.
            mCompanyAssocCountText.setTextColor(listSectionColor);
            mCompanyAssocCountText.setCompoundDrawablesWithIntrinsicBounds(mView.getResources().getDrawable(detailIcon), null, null, null);
            BitmapUtils.tintCompoundDrawables(mCompanyAssocCountText, R.color.list_section_color);
        }
    }
}
