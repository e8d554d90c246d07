/*
 * Base fragment that works with the hosting BaseActivity, reports a page view when a subclass
 * supplies both a page name and an entity, and calls update() while resumed whenever a local
 * "update" broadcast arrives. Replies that arrive while the fragment is not resumed can be parked
 * with keepUntilResumed. onResume replays them in arrival order, after the update receiver is
 * registered.
 */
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

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class ContentFragment extends Fragment {

    protected Entity mEntity;
    private BaseActivity mBaseActivity;
    /**
     * Replies that arrived while the fragment was paused, handed back to their receivers on
     * resume.
     */
    private final Map<BroadcastReceiver, Intent> mMissedReplies = new LinkedHashMap<>();

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            update();
        }
    };


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity is not a BaseActivity.
        setBaseActivity((BaseActivity) getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getPageName and getEntity both return null by default, so tracking happens only when a
        // subclass overrides both.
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

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver((mMessageReceiver),
                new IntentFilter("update"));
        // Iterates over a copy so entries can be removed during the loop. Each entry is removed
        // before its receiver runs, so it is delivered once.
        for (Map.Entry<BroadcastReceiver, Intent> missed : new ArrayList<>(mMissedReplies.entrySet())) {
            mMissedReplies.remove(missed.getKey());
            missed.getKey().onReceive(getActivity(), missed.getValue());
        }
    }

    /**
     * Keeps a reply that arrives while the fragment is not resumed, and hands it to the receiver
     * again on resume, when the screen can act on it. Returns true when the reply was kept.
     */
    protected boolean keepUntilResumed(BroadcastReceiver receiver, Intent intent) {
        if (isResumed()) {
            return false;
        }
        // Keyed by receiver: a second missed reply for the same receiver replaces the first
        // Intent. The LinkedHashMap keeps that receiver's original place in the replay order.
        mMissedReplies.put(receiver, intent);
        return true;
    }

    @Override
    public void onPause() {
        // Unregisters before super.onPause, pairing with the registration in onResume, so update()
        // is not called while paused.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        super.onPause();
    }

    /**
     * Default does nothing; subclasses refresh their content here.
     */
    protected void update() {
    }
}
