/*
 * Turns a list of Lead objects into cell_entity rows, reusing each row view through a ViewHolder
 * stored as the view's tag. The constructor reads the image options, the rating colour and text
 * maps and the fixed strings once, and every row's bind uses them. updateData swaps in another
 * list and asks the list view to redraw.
 */
package net.lanranor.appgrade.lead;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.lanranor.R;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Lead;
import net.lanranor.util.Placeholder;
import net.lanranor.util.ResourceManager;

/**
 * Rows of collected leads: photo, name, company and the rating as a coloured tag.
 */
public class LeadAdapter extends BaseAdapter {

    private final LayoutInflater mLayoutInflater;
    private List<Lead> mLeads;

    /**
     * Empty image for a missing photo URI or a failed load, loading image while it is fetched;
     * images are cached in memory and on disk.
     */
    private final DisplayImageOptions mImageLoaderOptions;
    private final HashMap<Integer, Integer> mRatingColors;
    /**
     * Raw map keyed by rating like mRatingColors; its values are cast to String when a row is
     * bound.
     */
    @SuppressWarnings("rawtypes")
    private final HashMap mRatingQualification;
    private final String mNotQualifiedText;
    private final int mNotQualifiedColor;
    private final String mParticipantTitle;

    public LeadAdapter(Context context, List<Lead> leads) {
        mLeads = leads;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        Drawable loadingImage = Placeholder.loadingPersonImage();
        Drawable emptyImage = Placeholder.emptyPersonImage();
        mImageLoaderOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(emptyImage)
                .showImageOnFail(emptyImage)
                .showImageOnLoading(loadingImage)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        // The keys of this map decide which ratings count as qualified when a row is bound.
        mRatingColors = Bookmark.hashRatingColors();
        mRatingQualification = Bookmark.hashRatingQualification();
        mNotQualifiedText = ResourceManager.getString(R.string.lead_not_qualified);
        mNotQualifiedColor = ResourceManager.getColor(R.color.rating5);
        mParticipantTitle = ResourceManager.getString(R.string.lead_title_participant);
    }

    @Override
    public int getCount() {
        return mLeads.size();
    }

    @Override
    public Object getItem(int position) {
        return mLeads.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the lead's own id.
        return mLeads.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated with the parent for its layout params but not attached, since the
        // list view attaches it.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.cell_entity, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Bound on every call, because a recycled row still shows the previous lead's values.
        holder.bindViewHolder(mLeads.get(position));
        return convertView;
    }

    /**
     * Keeps the given list by reference, as the list fragment appends its pages to it.
     */
    public void updateData(ArrayList<Lead> leads) {
        mLeads = leads;
        notifyDataSetChanged();
    }

    private class ViewHolder {
        private final ImageView mPictureView;
        private final TextView mNameView;
        private final TextView mCompanyView;
        private final TextView mRatingTagView;

        ViewHolder(View view) {
            mPictureView = (ImageView) view.findViewById(R.id.person_picture);
            mNameView = (TextView) view.findViewById(R.id.name);
            mCompanyView = (TextView) view.findViewById(R.id.company);
            mRatingTagView = (TextView) view.findViewById(R.id.tag);
            // The cell's selection icon belongs to the participant picker.
            view.findViewById(R.id.add_participant_icon).setVisibility(View.GONE);
        }

        void bindViewHolder(Lead lead) {
            ImageLoader.getInstance().displayImage(lead.getPhoto(), mPictureView, mImageLoaderOptions);

            // A badge scanned before the participant's data arrived has only its credential id.
            if (TextUtils.isEmpty(lead.getName()) && !TextUtils.isEmpty(lead.getCredentialId())) {
                mNameView.setText(mParticipantTitle + " " + lead.getCredentialId());
            } else {
                mNameView.setText(lead.getName());
            }

            if (TextUtils.isEmpty(lead.getCompanyName())) {
                mCompanyView.setVisibility(View.GONE);
            } else {
                // Made visible again because a recycled row may have had its company hidden for an
                // earlier lead.
                mCompanyView.setVisibility(View.VISIBLE);
                mCompanyView.setText(lead.getCompanyName());
            }

            // Ratings run from 1 to 5; 0 means the lead was not qualified.
            int rating = (int) lead.getBookmarks().get("rating").getValue();
            // Any rating without a colour entry keeps the not-qualified text and colour; a rating
            // of 3 with an entry in both maps takes its text and colour from them instead.
            String text = mNotQualifiedText;
            int color = mNotQualifiedColor;
            if (mRatingColors.containsKey(rating)) {
                text = (String) mRatingQualification.get(rating);
                color = mRatingColors.get(rating);
            }
            // Set visible on every bind, as the shared cell layout may hide the tag.
            mRatingTagView.setVisibility(View.VISIBLE);
            mRatingTagView.setText(text);
            // Mutated so that the rows do not share one tag colour.
            ((GradientDrawable) mRatingTagView.getBackground().mutate()).setColor(color);
        }
    }
}
