/*
 * Builds a list header with a swipeable ViewPager of advertisement banners of type "skin", a
 * circle page indicator and an optional timed auto-rotation. configureBannerImages loads the ids,
 * wires the adapter, sizes the pager and sets up rotation, or shows a placeholder when there are
 * no ids. The rotation runs on a Handler: onResume and touch release start it, and onPause and
 * touch press stop it. A page-change listener keeps mCurrentBannerImageIndex on the page in view,
 * so rotation continues from there.
 */
package net.lanranor.appgrade.banner;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.framework.app.ListFragment;
import net.lanranor.model.Advertisement;
import net.lanranor.util.Placeholder;
import net.lanranor.util.ResourceManager;

public class HeaderBannerListFragment extends ListFragment {
	
	/**
	 * Reference image size; only the ratio of the two is used, to scale the pager height to the
	 * screen width.
	 */
	private static final float BANNER_IMAGE_SIZE_WIDTH = 960;
	private static final float BANNER_IMAGE_SIZE_HEIGHT = 510;
	
	protected View mHeaderView;
	protected ViewPager mPagerBanner;
	protected ArrayList<Long> mAdvertisementIds;
	protected boolean mIsFirstMenuItem;
	protected Handler mBannerImageHandler;
	protected int mRotationInterval;
	protected boolean mIsBannerRotating = false;
	
	protected int mCurrentBannerImageIndex = 0;
	protected Runnable mRunnableBannerRotation = new Runnable() {
		@Override
		public void run() {
			// Advances and wraps to the first page, so with three banners the pages go 0, 1, 2, 0.
			mCurrentBannerImageIndex++;
			
			if(mCurrentBannerImageIndex == mAdvertisementIds.size()){
				mCurrentBannerImageIndex = 0;
			}
			
			mPagerBanner.setCurrentItem(mCurrentBannerImageIndex, true);
			// Reschedules itself, so rotation continues until the callbacks are removed.
			mBannerImageHandler.postDelayed(mRunnableBannerRotation, mRotationInterval);
		}
	};
	

	protected void configureBannerImages() {
		
		// The header is inflated once and reused on later calls.
		if (mHeaderView == null) {
			mHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.header_banner, null);
		}
		
		mAdvertisementIds = Advertisement.retrieveIds("skin");	
		if (mAdvertisementIds.size() > 0) {
			// Uses the child fragment manager because the pages are fragments nested inside this
			// one.
			HeaderBannerPagerAdapter mBannerAdapter = new HeaderBannerPagerAdapter(getChildFragmentManager());
			mBannerAdapter.setAdvertisementIds(mAdvertisementIds);
			
			mPagerBanner = (ViewPager) mHeaderView.findViewById(R.id.pager);
			mPagerBanner.setAdapter(mBannerAdapter);
			mPagerBanner.setOnTouchListener(new ViewPagerTouchEvents());
			mPagerBanner.setBackground(null);
			
			setBannerImageSizeProportion();
			
			final CirclePageIndicator indicator = (CirclePageIndicator) mHeaderView.findViewById(R.id.indicator);
			indicator.setViewPager(mPagerBanner);
					
			configBannerRotationTimer(indicator);
			
		} else {

			removeBannerView();
		}
	}

	/**
	 * Configures the proportion between height and width according to the default banner image size
	 */
	private void setBannerImageSizeProportion(){
		WindowManager wm =  (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		
	    // The height follows the 510/960 ratio of the reference image, so a 1080 pixel wide screen
	    // gives 1080 × 0.53125 = 573.75, truncated to 573.
	    float proportion =  BANNER_IMAGE_SIZE_HEIGHT / BANNER_IMAGE_SIZE_WIDTH ;
	    int actualImageHeight = (int) (size.x * proportion) ;
		mPagerBanner.getLayoutParams().height = actualImageHeight;
		mPagerBanner.requestLayout();
	}

	protected void hideViews() {
		
		mHeaderView.findViewById(R.id.layout_buttons).setVisibility(View.GONE);
		mHeaderView.findViewById(R.id.card_post).setVisibility(View.GONE);
		mHeaderView.findViewById(R.id.empty_layout).setVisibility(View.GONE);
	}
	
	private void removeBannerView() {
		LinearLayout imageLayout = (LinearLayout) mHeaderView.findViewById(R.id.header_image_view);
		imageLayout.setVisibility(View.GONE);
		
		ImageView placeholder = (ImageView) mHeaderView.findViewById(R.id.header_placeholder);
		placeholder.setImageDrawable(Placeholder.loadingThumbnailImage(AppgradeApplication.mainColor));
		placeholder.setVisibility(View.VISIBLE);
	}

	protected void configBannerRotationTimer(final CirclePageIndicator indicator) {
		String rotationIntervalValue = ResourceManager.getString("banner_rotation_time_interval");
		// Rotation is turned on only for a non-empty positive value and more than one banner. The
		// value is in seconds, so "5" gives a 5000 millisecond interval, and a non-numeric value
		// makes parseInt throw.
		if (!TextUtils.isEmpty(rotationIntervalValue) && Integer.parseInt(rotationIntervalValue) > 0 && mAdvertisementIds.size() > 1) {
			mIsBannerRotating = true;
			mRotationInterval = Integer.parseInt(rotationIntervalValue) * 1000;
			mCurrentBannerImageIndex = 0;
			// The listener is set through the indicator, which passes on page changes from the
			// pager it is attached to, so manually swiped pages update the index.
			indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			    @Override
			    public void onPageSelected(int position) {
			        mCurrentBannerImageIndex = position;
			    }

			    @Override
			    public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) { }

			    @Override
			    public void onPageScrollStateChanged(int state){ }
			});	
		}
	}
	
	private void setTimerHandler() {
		// Does nothing unless configBannerRotationTimer turned rotation on. Any pending post is
		// removed first, so at most one rotation is queued, and the next page change comes one
		// full interval later.
		if (mIsBannerRotating) {	
			if (mBannerImageHandler == null) {
				mBannerImageHandler = new Handler();
			} else {
				mBannerImageHandler.removeCallbacks(mRunnableBannerRotation);
			}
			mBannerImageHandler.postDelayed(mRunnableBannerRotation, mRotationInterval);
		}	
	}
	
	private void removeTimerHandler() {
		if (mBannerImageHandler != null) {
			mBannerImageHandler.removeCallbacks(mRunnableBannerRotation);
		}
	}
	
	class ViewPagerTouchEvents implements View.OnTouchListener {
	    @Override
	    public boolean onTouch(View v, MotionEvent event) {
	          switch(event.getAction()){
	          case MotionEvent.ACTION_DOWN:
	          case MotionEvent.ACTION_MOVE:
	        	  // Touch down and move stop the rotation so it does not scroll the pager under
	        	  // the finger; lifting or cancelling restarts it with a full interval.
	        	  removeTimerHandler();
	        	  break;
	          case MotionEvent.ACTION_CANCEL:
	          case MotionEvent.ACTION_UP:
	        	  setTimerHandler();
	    	      break;
	          }
	          // Returning false leaves the event to the pager, so swiping still works.
	          return false;
	    }

	}
	
	@Override
	public void onPause() {
		super.onPause();
		removeTimerHandler();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		setTimerHandler();
	}
	
	protected void showEmptyView() {
	}
}
