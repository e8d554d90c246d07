/*
 * Pages through a list of Tab objects, giving each page its tab's fragment and title. setTabs must
 * be called before the pager asks for a count, because the list starts as null.
 */
package net.lanranor.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

import net.lanranor.framework.model.Tab;

public class TabPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Held by reference, so changes to this list change what the adapter reports.
     */
    private List<Tab> mTabs;

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int i) {
        return getTabs().get(i).getFragment();
    }

    @Override
    public int getCount() {
        return getTabs().size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getTabs().get(position).getTitle();
    }

    public List<Tab> getTabs() { return mTabs; }

    public void setTabs(List<Tab> tabs) { this.mTabs = tabs; }
}
