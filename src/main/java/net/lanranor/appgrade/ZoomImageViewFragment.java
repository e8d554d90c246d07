/*
 * Shows one image in a zoomable PhotoView. The factory stores the image URL in the arguments,
 * onCreateView inflates and binds the views, and onActivityCreated starts an asynchronous
 * ImageLoader download whose callbacks fill the view and hide the progress bar.
 */
package net.lanranor.appgrade;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import net.lanranor.R;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.ColoredProgressBar;
import net.lanranor.views.Toast;

import uk.co.senab.photoview.PhotoView;

public class ZoomImageViewFragment extends Fragment {

	@Bind(R.id.canvas) PhotoView mZoomImageView;
	@Bind(R.id.progress_bar) ColoredProgressBar mProgressBar;

	public static ZoomImageViewFragment newInstance(String imageUrl) {
		Bundle args = new Bundle();
		// This key must match the one read in onActivityCreated.
		args.putString("url", imageUrl);

		ZoomImageViewFragment zoomImageViewFragment = new ZoomImageViewFragment();
		zoomImageViewFragment.setArguments(args);

		return zoomImageViewFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Passing false leaves the inflated view unattached, since the fragment manager adds it to
		// the container itself.
		View v = inflater.inflate(R.layout.fragment_zoom_image_view, container, false);
		ButterKnife.bind(this, v);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		ImageLoader imageLoader = ImageLoader.getInstance();
		// loadImage returns at once, and the listener below runs when the download ends, which may
		// be after this screen has gone.
		imageLoader.loadImage(getArguments().getString("url"), new SimpleImageLoadingListener() {
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// When the fragment is no longer shown, the isVisible check skips the toast and
				// the view updates, and the progress bar is left as it was.
				if (isVisible()) {
					Toast.makeText(getActivity(), ResourceManager.getString(R.string.image_download_error),	Toast.LENGTH_SHORT).show();
					mProgressBar.setVisibility(View.GONE);
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				if (isVisible()) {
					Toast.makeText(getActivity(), ResourceManager.getString(R.string.image_download_error),	Toast.LENGTH_SHORT).show();
					mProgressBar.setVisibility(View.GONE);
				}
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (isVisible()) {
					mZoomImageView.setImageBitmap(loadedImage);
					mProgressBar.setVisibility(View.GONE);
				}
			}
		});
	}
};
