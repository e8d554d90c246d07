package net.lanranor.appgrade.product;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.viewpagerindicator.CirclePageIndicator;

import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;

/**
 * This fragment represents a gallery of product images
 * 
 */
public class GalleryFragment extends android.support.v4.app.Fragment {

 /**
  * Arguments representing position of the selected image.
  */
 public static final String POSITION = "position";

 /**
  * Arguments representing product id.
  */
 public static final String PRODUCT_ID = "product_id";

 /**
  * Returns a new instance of this fragment for the given position.
  */
 public static Fragment newInstance(int position, long productId) {
   // Arguments go in a Bundle instead of constructor fields so the position and product id survive
   // the fragment being recreated by the system.
   GalleryFragment fragment = new GalleryFragment();
   Bundle args = new Bundle();
   args.putInt(POSITION, position);
   args.putLong(PRODUCT_ID, productId);
   fragment.setArguments(args);
   return fragment;
 }

 @Override
 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

   Bundle args = getArguments();
   int position = args.getInt(POSITION);
   long productId = args.getLong(PRODUCT_ID);
   // Only attachments of type "image" are read, so the pager pages match the images shown by the
   // top pager of the detail screen.
   Cursor cursor = AppgradeDatabase.getInstance().retrieveAttachmentsByProductId(productId, "image");

   View fullImageView = inflater.inflate(R.layout.fragment_entity_product_gallery, null);
   ImageViewTouchViewPager viewPager = (ImageViewTouchViewPager) fullImageView.findViewById(R.id.pager);
   // The flag false makes the adapter build full-screen zoomable ImageFragment pages rather than
   // top images, which would reopen this gallery on click.
   ImagePagerAdapter mAdapter = new ImagePagerAdapter(getChildFragmentManager(), cursor, productId, false);
   // The adapter has copied the sources, so the cursor is done with.
   cursor.close();
   viewPager.setAdapter(mAdapter);
   // The pager must have its adapter before setCurrentItem, otherwise the position has no page to
   // select.
   viewPager.setCurrentItem(position);

   CirclePageIndicator cpi = (CirclePageIndicator) fullImageView.findViewById(R.id.indicator);
   // The indicator is attached after the adapter is set, so it reads the final page count.
   cpi.setViewPager(viewPager);
   cpi.setCurrentItem(position);
   return fullImageView;

 }

}
