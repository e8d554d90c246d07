/*
 * Stand-in for libGDX's AndroidFragmentApplication (the backend's GL renderer cannot run here: no
 * GL context under Robolectric and no natives for this machine). A plain support Fragment whose
 * initializeForView returns an empty view in place of the GL surface: the ApplicationListener is
 * never created or rendered, so nothing is drawn, while the hosting fragment's own controls work.
 */
package com.badlogic.gdx.backends.android;

import android.view.View;

import com.badlogic.gdx.ApplicationListener;

public class AndroidFragmentApplication extends android.support.v4.app.Fragment {

    /**
     * Implemented by the hosting activity. libGDX calls exit() when its application ends, which
     * never happens here.
     */
    public interface Callbacks {
        void exit();
    }

    public View initializeForView(ApplicationListener listener, AndroidApplicationConfiguration config) {
        return new View(getActivity());
    }
}
