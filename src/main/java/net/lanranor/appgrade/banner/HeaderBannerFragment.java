/*
 * Shows one advertisement image, chosen by an id passed through the factory, as a full-size
 * center-cropped ImageView, and on tap opens its link and sends an analytics event. The database
 * cursor for that row stays open for the life of the view because the click handler reads mode and
 * link from it, and onDestroyView closes it.
 */
package net.lanranor.appgrade.banner;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.BaseActivity;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.Placeholder;

public class HeaderBannerFragment extends Fragment {

	private final static String ADVERTISEMENT_ID = "advertisementId";
	private long mAdvertisementId;
    private Cursor mCursor;

    public static HeaderBannerFragment newInstance(Long advertisementId) {
		HeaderBannerFragment fragment = new HeaderBannerFragment();
		Bundle args = new Bundle();
		args.putLong(ADVERTISEMENT_ID, advertisementId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Without arguments the id falls back to -1.
		mAdvertisementId = getArguments() != null ? getArguments().getLong(ADVERTISEMENT_ID) : -1;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is built in code, not inflated, and when no row matches the id it is returned
		// blank with no click handler.
		ImageView imageView = new ImageView(getActivity());

        // Kept in a field rather than a local, so it is still open when the click listener reads
        // it and can be closed in onDestroyView.
        mCursor = AppgradeDatabase.getInstance().retrieveAdvertisementById(mAdvertisementId);
        if (mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            String imageUrl = mCursor.getString(mCursor.getColumnIndex("photo"));

            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // A loading placeholder shows during the download, and an empty thumbnail on failure
            // or for an empty URL; results are cached in memory and on disk.
            DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(Placeholder.loadingThumbnailImage())
                    .showImageOnFail(Placeholder.emptyThumbnailImage())
                    .showImageForEmptyUri(Placeholder.emptyThumbnailImage())
                    .cacheInMemory(true)
                    .cacheOnDisk(true).build();

            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.displayImage(imageUrl, imageView, options);

            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String mode = mCursor.getString(mCursor.getColumnIndex("mode"));
                    String link = mCursor.getString(mCursor.getColumnIndex("link"));

                    String label = mode + " - "	+ link;
                    Analytics.sendEvent("Banner", "HomeBanner", label, mode, link);
                    NavigationManager.INSTANCE.open((BaseActivity) getActivity(),mode, link);
                }
            });
        }

		return imageView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mCursor != null) {
			mCursor.close();
			// Cleared so that a later call skips the close.
			mCursor = null;
		}
	}
}
