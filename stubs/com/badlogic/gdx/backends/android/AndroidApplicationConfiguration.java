/*
 * Stand-in for libGDX's Android backend configuration (the backend's GL renderer cannot run here:
 * no GL context under Robolectric and no natives for this machine). The app only creates it with
 * the defaults and hands it to AndroidFragmentApplication.initializeForView.
 */
package com.badlogic.gdx.backends.android;

public class AndroidApplicationConfiguration {
}
