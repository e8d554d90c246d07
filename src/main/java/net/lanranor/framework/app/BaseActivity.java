/*
 * Base activity for screens that swap fragments in content_frame, optionally host a footer banner
 * fragment in banner_frame, and share a single progress dialog. On every resume it starts the
 * EventContentManager service when the last sync is more than 300 seconds old. A deferred fragment
 * switch is supported: setReturningWithResult stores a fragment and a flag, and onPostResume
 * commits the switch once the activity has resumed, then clears both.
 */
package net.lanranor.framework.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewConfiguration;

import butterknife.Bind;

import java.lang.reflect.Field;
import java.util.Calendar;

import net.lanranor.R;
import net.lanranor.appgrade.banner.FooterBannerFragment;
import net.lanranor.contentmanager.EventContentManager;
import net.lanranor.model.User;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Set only by showBannerFragment. setBannerBehavior dereferences it whenever mHasBanner is
     * true, so call showBannerFragment before setHasBanner(true).
     */
    protected FooterBannerFragment mBannerFragment;
    /**
     * Filled by the generated ButterKnife binder, so it stays null until the subclass binds its
     * views.
     */
    @Bind(R.id.banner_frame)
    View mBannerView;
    private boolean mHasBanner = false;
    private ProgressDialog mProgress;
    private boolean mReturningWithResult = false;
    private Fragment mSwitchFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Each switch is added to the back stack, so Back returns to the previous fragment; nothing is
     * done while the activity is finishing.
     */
    public void switchContent(Fragment fragment) {
        if (!isFinishing())
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).setTransition(FragmentTransaction.TRANSIT_NONE).addToBackStack(null).commit();
    }

    public void switchContent() {
        if (!isFinishing()) {
            // Uses the fragment stored by setReturningWithResult; the field is cleared after the
            // commit so the same fragment is not switched in twice.
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mSwitchFragment).setTransition(FragmentTransaction.TRANSIT_NONE).addToBackStack(null).commit();
            mSwitchFragment = null;
        }
    }

    public void configureActionBar(String title) {
        getSupportActionBar().setTitle(title);
    }

    /**
     * Takes a View visibility constant (VISIBLE, INVISIBLE or GONE) and passes it to both the
     * banner fragment and its container view.
     */
    public void setBannerBehavior(int showBanner) {
        if (mHasBanner) {
            mBannerFragment.setBannerBehavior(showBanner);
            mBannerView.setVisibility(showBanner);
        }
    }

    public ProgressDialog showProgressDialog(final String message) {
        return showProgressDialog(message, false);
    }

    /**
     * runOnUiThread runs the Runnable at once when called on the UI thread and otherwise posts it.
     * From another thread, the value returned is whatever mProgress held before the dialog is
     * created.
     */
    public ProgressDialog showProgressDialog(final String message, final boolean cancelable) {
        // Only one dialog is kept: a call made while one is showing leaves the first dialog and
        // its message in place.
        if (mProgress == null)
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mProgress = ProgressDialog.show(BaseActivity.this, null, message, true);
                    mProgress.setCancelable(cancelable);
                }
            });
        return mProgress;
    }

    public void dismissProgressDialog() {
        if (mProgress != null) {
            mProgress.dismiss();
            // Clearing the field lets the next showProgressDialog call create a new dialog.
            mProgress = null;
        }
    }

    public void setHasBanner(boolean mHasBanner) {
        this.mHasBanner = mHasBanner;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both times are converted to seconds. Example: last sync at 1,000,000 s and now 1,000,301
        // s gives 301 > 300, so the service starts; a gap of exactly 300 s does not start it.
        long syncTimeSeconds = User.getLastSyncDate() / 1000;
        long currentTime = Calendar.getInstance().getTimeInMillis() / 1000;
        if ((currentTime - syncTimeSeconds) > 300) {
            Intent serviceIntent = new Intent(this, EventContentManager.class);
            startService(serviceIntent);
        }
    }


    protected void showBannerFragment() {
        if (!isFinishing()) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            mBannerFragment = new FooterBannerFragment();
            ft.replace(R.id.banner_frame, mBannerFragment);
            ft.commit();
        }
    }

    /**
     * Uses reflection to set ViewConfiguration's hidden sHasPermanentMenuKey to false, so the
     * action bar shows an overflow menu even on devices with a menu key. Any exception, such as
     * the field not existing, is swallowed and leaves the configuration unchanged.
     */
    protected void useOverflowMenu() {
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ex) {
        }
    }

    public void setReturningWithResult(boolean returningWithResult, Fragment switchFragment) {
        mReturningWithResult = returningWithResult;
        mSwitchFragment = switchFragment;
    }


    @Override
    protected void onPostResume() {
        super.onPostResume();

        if (mReturningWithResult) {
            switchContent();
            // The flag is cleared after switching so later resumes do not switch again.
            mReturningWithResult = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
