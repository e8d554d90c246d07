/*
 * Serves one banner page per advertisement id: getCount and getItem both read the list handed over
 * by setAdvertisementIds, and getItem builds a HeaderBannerFragment for the id at that position.
 */
package net.lanranor.appgrade.banner;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class HeaderBannerPagerAdapter extends FragmentStatePagerAdapter {

    private List<Long> mAdvertisementIds;

    public HeaderBannerPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return mAdvertisementIds.size();
    }

    @Override
    public Fragment getItem(int position) {
        return HeaderBannerFragment.newInstance(mAdvertisementIds.get(position));
    }

    /**
     * Must be called before the pager asks for getCount, because the list starts out null; the
     * caller's list is stored by reference.
     */
    public void setAdvertisementIds(List<Long> advertisementIds) {
        mAdvertisementIds = advertisementIds;
    }
}
