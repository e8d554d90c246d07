/*
 * Shows a rotating footer banner of advertisements of type "banner" read from the local database,
 * and on tap opens the linked content and sends an analytics event. update rebuilds two
 * index-aligned lists, one of advertisements and one of image URLs, and starts a Handler loop that
 * advances index and shows the next image every mBannerTime milliseconds. While the fragment is
 * resumed, a local "update" broadcast reruns update. The loop stops when no banners remain or when
 * the fragment detaches, and the hosting BaseActivity is told whether a banner exists.
 */
package net.lanranor.appgrade.banner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.BaseActivity;
import net.lanranor.model.Advertisement;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.ResourceManager;

public class FooterBannerFragment extends Fragment {

	private Handler handler = new Handler();
	protected RelativeLayout mBannerView;
	/**
	 * mBanners and mImages share positions, so index picks both the image shown and the
	 * advertisement opened on tap.
	 */
	private ArrayList<Advertisement> mBanners;
	private int mBannerTime;
	private int index;
	/**
	 * Number of rows loaded by the last update; the rotation wraps index when it reaches this
	 * count.
	 */
	private int size;
    private ImageView mImageViewBanner;
	private ArrayList<String> mImages;
	protected View mViewShadow;

	private Runnable run = new Runnable() {
		@Override
		public void run() {

			if (mImages.size() > 0) {
				// Pre-increments and wraps to 0 at size, so with three banners index goes 0, 1, 2,
				// 0. Because update resets index to 0 and then posts this runnable, the first
				// image shown is at position 1 whenever there are two or more banners.
				FooterBannerFragment.this.index = ++FooterBannerFragment.this.index < FooterBannerFragment.this.size ? FooterBannerFragment.this.index : 0;
				FooterBannerFragment.this.setImageResource(mImages.get(index));
				// Reposts itself, so the rotation keeps going until removeCallbacks is called.
				handler.postDelayed(run, mBannerTime);
			}
		}
	};

	private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			update();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_banner, null, false);
		this.mBannerView = (RelativeLayout) v.findViewById(R.id.relativeLayoutBanner);
		this.mImageViewBanner = (ImageView) this.mBannerView.findViewById(R.id.imageViewBanner);
		this.mViewShadow = this.mBannerView.findViewById(R.id.viewShadow);
		String stringBannerTime = ResourceManager.getString(R.string.banner_time);
		// The resource must hold a plain integer of milliseconds, or parseInt throws here.
		mBannerTime = Integer.parseInt(stringBannerTime);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.update();
	}

	public void update() {
		final BaseActivity baseActivity = (BaseActivity) this.getActivity();

		mBanners = new ArrayList<Advertisement>();
		mImages = new ArrayList<String>();

		size = 0;
		index = 0;
		Cursor cursor = AppgradeDatabase.getInstance().retrieveAdvertisementsByType("banner");
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
                Advertisement advertisement = new Advertisement();
                advertisement.setMode(cursor.getString(cursor.getColumnIndex("mode")));
                advertisement.setLink(cursor.getString(cursor.getColumnIndex("link")));
                mBanners.add(advertisement);

                mImages.add(cursor.getString(cursor.getColumnIndex("photo")));
				size++;
			}
		}
		cursor.close();

		if (size > 0) {

			baseActivity.setHasBanner(true);

			// Removing before posting keeps a single rotation loop running when update is called
			// again, for example by the broadcast.
			handler.removeCallbacks(run);
			handler.post(run);

			this.mViewShadow.setVisibility(View.VISIBLE);

			StateListDrawable listDrawable = new StateListDrawable();
			listDrawable.addState(new int[] { android.R.attr.state_pressed },
					new ColorDrawable(AppgradeApplication.pressedColor));
			mBannerView.setBackgroundDrawable(listDrawable);
			mBannerView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Reads the current index, which is the image on screen at the moment of the
					// tap.
					Advertisement advertisement = FooterBannerFragment.this.mBanners.get(index);

					NavigationManager.INSTANCE.open(baseActivity, advertisement.getMode(), advertisement.getLink());

                    String label = advertisement.getMode() + " - " + advertisement.getLink();
                    AppgradeApplication.getTracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Banner")
                            .setAction("Banner")
                            .setLabel(label)
                            .build());
				}
			});
		} else {

			baseActivity.setBannerBehavior(View.GONE);
			baseActivity.setHasBanner(false);

			handler.removeCallbacks(run);
		}
	}

	public void setBannerBehavior(int visibility) {

		// The view field is unset until onCreateView runs, so calls made before then are ignored.
		if (mBannerView != null) {

			mBannerView.setVisibility(visibility);
		}
	}

	public void setImageResource(String imageUrl){
		ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(imageUrl, mImageViewBanner);
	}

	@Override
	public void onResume() {
		super.onResume();

		final IntentFilter updateFilter = new IntentFilter("update");
		// The receiver is registered only while resumed, so broadcasts sent while paused do not
		// trigger update.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mUpdateReceiver, updateFilter);
	}

	@Override
	public void onPause() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mUpdateReceiver);

		super.onPause();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Stops the rotation so no further image loads are posted after detach.
		handler.removeCallbacks(run);
	}

}
