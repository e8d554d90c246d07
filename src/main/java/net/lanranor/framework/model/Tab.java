package net.lanranor.framework.model;

import android.support.v4.app.Fragment;

/**
 * One page of a tab pager: the title shown on the tab, the fragment shown in the page and the
 * screen name sent to analytics when the page is selected.
 */
public class Tab {

    private String mTitle;
    private Fragment mFragment;
    private String mTrackName;

    /**
     * The fragment passed in is kept for the Tab's whole life, so create it before the Tab rather
     * than when the page opens.
     */
    public Tab(String title, Fragment fragment, String trackName) {
        mTitle = title;
        mFragment = fragment;
        mTrackName = trackName;
    }

    public String getTitle() {
        return mTitle;
    }

    public Fragment getFragment() {
        return mFragment;
    }

    public String getTrackName() {
        return mTrackName;
    }
}
