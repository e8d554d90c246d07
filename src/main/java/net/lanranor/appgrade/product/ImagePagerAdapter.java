/*
 * Feeds pager pages from image sources copied out of a cursor, building a clickable thumbnail page
 * or a zoomable full-screen page depending on the flag set at construction.
 */
package net.lanranor.appgrade.product;

import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class ImagePagerAdapter extends FragmentStatePagerAdapter {

  ArrayList<String> image = new ArrayList<String>();
  boolean mTop;
  Long mProductId;

  public ImagePagerAdapter(FragmentManager fm, Cursor cursor, Long productId, boolean isTopImage) {
    super(fm);

    mTop = isTopImage;
    mProductId = productId;

    // Reads forward from the cursor's current position, so a new cursor yields every row; the
    // cursor is left open and the caller must close it.
    while (cursor.moveToNext()) {
      String source = cursor.getString(cursor.getColumnIndex("source"));
      image.add(source);
    }

  }


  @Override
  public Fragment getItem(int position) {
    // Example: with mTop true, page 2 gets the source at index 2 plus its position and product id.
    if(mTop){
      return ImageTopFragment.newInstance(image.get((position)), position, mProductId);
    }
    else{
      return ImageFragment.newInstance(image.get((position)));
    }

  }

  @Override
  public int getCount() {
    return image.size();
  }
}
