/*
 * Binds one Subevent to a card row, filling in the name, address, date range and a thumbnail
 * loaded through Universal Image Loader. setSubevent is the entry point and calls helpers that set
 * both the content and the visibility of their views on each bind. Because of this, a reused
 * holder does not keep another subevent's state. The constructor reads the image options and the
 * date format once per holder and reuses them for every bind.
 */
package net.lanranor.appgrade.container;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.lanranor.R;
import net.lanranor.model.Subevent;
import net.lanranor.util.DateFormatter;
import net.lanranor.util.ImageViewUtils;
import net.lanranor.util.Placeholder;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.ColoredTextView;

public class SubeventViewHolder extends RecyclerView.ViewHolder {

    public final ImageView imagePhoto;
    public final ColoredTextView subeventName;
    public final TextView subeventAddress;
    public final TextView subeventDate;
    public CardView mCardView;

    private final String mDateFormat;
    private final DisplayImageOptions mImageLoaderOptions;
    private final Context mContext;


    public SubeventViewHolder(Context context, View view) {
        super(view);

        mContext = context;

        mCardView = (CardView) view.findViewById(R.id.subevent_card);

        imagePhoto = (ImageView) view.findViewById(R.id.imagePhoto);
        subeventName = (ColoredTextView) view.findViewById(R.id.subevent_name);
        subeventDate = (TextView) view.findViewById(R.id.subevent_date);
        subeventAddress = (TextView) view.findViewById(R.id.subevent_address);

        // Read once per holder rather than on every bind.
        mDateFormat = ResourceManager.getString(R.string.date_format);

        Drawable loadingImage = Placeholder.loadingThumbnailImage();
        Drawable emptyImage = Placeholder.emptyThumbnailImage();

        // Images are cached in memory and on disk; the empty thumbnail is shown for a missing URI
        // and for a failed load, and the loading thumbnail while the request runs.
        mImageLoaderOptions = new DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .showImageForEmptyUri(emptyImage)
        .showImageOnLoading(loadingImage)
        .showImageOnFail(emptyImage)
        .build();
    }

    private void setImage(Subevent subevent) {
        String thumbnail = "";

        // Only the first attachment image is used; no images, or an empty first entry, hide the
        // photo view.
        if (subevent.getAttachment().getImage().size() > 0) {
            thumbnail = subevent.getAttachment().getImage().get(0);
        }

        if (TextUtils.isEmpty(thumbnail))
            imagePhoto.setVisibility(View.GONE);
        else {
            imagePhoto.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(thumbnail, imagePhoto, mImageLoaderOptions);
        }

        // Runs even when the photo is hidden, so the proportion is applied on every bind.
        setBannerImageSizeProportion();
    }

    private void setDate(Subevent subevent1) {
        // A start time of 0 means no date, so the line is hidden.
        if (subevent1.getStartTime() == 0)
            subeventDate.setVisibility(View.GONE);
        else {
            subeventDate.setVisibility(View.VISIBLE);
            // Times are in seconds; multiplying by 1000L gives milliseconds in long arithmetic,
            // formatted in the subevent's own time zone.
            String date1 = DateFormatter.format(subevent1.getStartTime() * 1000L, mDateFormat, subevent1.getTimezone());
            String date2 = DateFormatter.format(subevent1.getEndTime() * 1000L, mDateFormat, subevent1.getTimezone());

            // Equal formatted strings are shown once; otherwise they are joined as start - end.
            if (date1.equals(date2))
                subeventDate.setText(date1);
            else
                subeventDate.setText(date1 + " - " + date2);
        }
    }

    private void setAddress(Subevent subevent1) {
        if (subevent1.getAddress() != null && TextUtils.isEmpty(subevent1.getAddress()))
            subeventAddress.setVisibility(View.GONE);
        else {
            subeventAddress.setVisibility(View.VISIBLE);
            subeventAddress.setText(subevent1.getAddress());
        }
    }

    /**
     * Called on every bind, possibly on a recycled holder, so each helper overwrites what the
     * previous subevent left.
     */
    public void setSubevent(final Subevent subevent) {
        subeventName.setText(subevent.getName());
        setAddress(subevent);
        setImage(subevent);
        setDate(subevent);
    }

    private void setBannerImageSizeProportion() {
        ImageViewUtils.INSTANCE.applyProportion(imagePhoto, mContext);
    }
}
