/*
 * Shows a product image as a cropped, initially disabled thumbnail that turns clickable once
 * loaded. newInstance stores the source, the page position and the product id, and the loading
 * listener reads the last two to open a GalleryFragment at the same image, so swiping there starts
 * on the picture that was tapped.
 */
package net.lanranor.appgrade.product;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import net.lanranor.framework.app.ContentFragment;
import net.lanranor.util.Placeholder;

/**
 * This fragment represent the top image of a product
 *
 */
public class ImageTopFragment extends ContentFragment {


  /**
   * Arguments representing the source.
   */
  public static final String KEY_SOURCE = "source";

  /**
   * Arguments representing position of the selected image.
   */
  public static final String POSITION = "position";

  /**
   * Arguments representing product id.
   */
  public static final String PRODUCT_ID = "product_id";


  /**
   * Returns a new instance of this fragment for the given image source.
   */
  public static Fragment newInstance(String source, int position, long productId) {
    ImageTopFragment fragment = new ImageTopFragment();
    Bundle args = new Bundle();
    args.putString(KEY_SOURCE, source);
    args.putInt(POSITION, position);
    args.putLong(PRODUCT_ID, productId);
    fragment.setArguments(args);
    return fragment;
  }


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


    // Built in code with no layout; the application context is used for the view itself.
    final ImageView view = new ImageView(getActivity().getApplicationContext());
    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    view.setScaleType(ImageView.ScaleType.CENTER_CROP);
    // Stays disabled so a tap before loading finishes, or after a failed load, does nothing.
    view.setEnabled(false);

    Bundle args = getArguments();
    String source = args.getString(KEY_SOURCE);
    final Long productId = args.getLong(PRODUCT_ID);
    final int position = args.getInt(POSITION);

    // The placeholders cover three cases: no source, a failed load and loading in progress; memory
    // and disk caching let the same thumbnail be reused when revisited.
    final DisplayImageOptions options = new DisplayImageOptions.Builder()
    .showImageForEmptyUri(Placeholder.emptyThumbnailImage())
    .showImageOnFail(Placeholder.emptyThumbnailImage())
    .showImageOnLoading(Placeholder.loadingThumbnailImage())
    .cacheInMemory(true)
    .cacheOnDisk(true)
    .build();

    ImageLoader.getInstance().displayImage(source, view, options, new SimpleImageLoadingListener() {
      @Override
      public void onLoadingComplete(String imageUri, View loadedView, Bitmap loadedImage) {
        // Clicks are wired only when the fragment is still visible and a bitmap arrived, so a
        // failed load leaves the placeholder inert.
        if (isVisible() && loadedImage != null) {
          view.setEnabled(true);
          view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View clickedView) {
              // Replaces the current screen with the gallery, opened at this page's position for
              // the same product.
              getBaseActivity().switchContent(GalleryFragment.newInstance(position, productId));
            }
          });
        }
      }
    });

    return view;
  }
}
