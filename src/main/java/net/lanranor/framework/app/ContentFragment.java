package net.lanranor.framework.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.Entity;

/**
 * Base fragment that records an analytics page view when both getPageName and getEntity return
 * non-null, and calls update() when an "update" local broadcast arrives while resumed.
 */
public abstract class ContentFragment extends Fragment {

    protected Entity mEntity;
    private BaseActivity mBaseActivity;

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            update();
        }
    };


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Casts the host activity, so this fragment can only be attached to a BaseActivity.
        setBaseActivity((BaseActivity) getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getPageName() != null && getEntity() != null) {
            trackPage(getPageName(), getEntity().getEntity(), String.valueOf(getEntity().getId()));
        }

    }

    protected void trackPage(String page, String entity, String entityId) {
        Analytics.trackPage(page, entity, entityId);
    }

    protected Entity getEntity() {
        return null;
    }

    protected String getPageName() {
        return null;
    }

    protected BaseActivity getBaseActivity() {
        return mBaseActivity;
    }

    public void setBaseActivity(BaseActivity mBaseActivity) {
        this.mBaseActivity = mBaseActivity;
    }

    /**
     * The receiver is registered only between onResume and onPause, so broadcasts sent while
     * paused are missed; update() is not called again on resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver((mMessageReceiver),
                new IntentFilter("update"));
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        super.onPause();
    }

    protected void update() {
    }
}
