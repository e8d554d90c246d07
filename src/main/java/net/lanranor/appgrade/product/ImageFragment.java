/*
 * Shows one zoomable image inside a pager page: newInstance stores the image source in the
 * arguments, and onCreateView inflates a layout holding a progress spinner and a touch-zoom image
 * view, tints the spinner and hands the source to the shared image loader.
 */
package net.lanranor.appgrade.product;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;

/**
 * This fragment represent a single image preview
 *
 */
public class ImageFragment extends Fragment {


  /**
   * Arguments representing the source.
   */
  public static final String KEY_SOURCE = "source";


  /**
   * Returns a new instance of this fragment for the given image source.
   */
  public static Fragment newInstance(String source) {
    ImageFragment fragment = new ImageFragment();
    Bundle args = new Bundle();
    args.putString(KEY_SOURCE, source);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Passing the container with attachToRoot false lets the layout's own size parameters apply
    // while the pager stays in charge of adding the page.
    RelativeLayout fullImageView = (RelativeLayout) inflater.inflate(R.layout.image_with_progress, container, false);

    ProgressBar mProgress = (ProgressBar) fullImageView.findViewById(R.id.loading);
    // SRC_ATOP recolours the spinner's opaque pixels with the app's main colour and keeps its
    // transparent areas.
    mProgress.getIndeterminateDrawable().setColorFilter(AppgradeApplication.mainColor, PorterDuff.Mode.SRC_ATOP);
    ImageViewTouch view  = (ImageViewTouch) fullImageView.findViewById(R.id.imagePhoto);
    // FIT_TO_SCREEN scales the whole image to fit the page before the user zooms.
    view.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
    String source = getArguments().getString(KEY_SOURCE);
    // Uses the loader's default display options, unlike the thumbnail pages, which pass
    // placeholder and caching options.
    ImageLoader.getInstance().displayImage(source, view);

    return fullImageView;

  }


}
