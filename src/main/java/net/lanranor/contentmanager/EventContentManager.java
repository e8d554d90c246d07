/*
 * Refreshes an event's content in the background and announces when it is done. onHandleIntent
 * picks the slug, falling back to the current event, and registers a local receiver for
 * REQUEST_ACTION. It then starts ContentManager.update, whose result is how many completion
 * broadcasts to expect. The receiver counts them; at that number it saves the sync date,
 * broadcasts UPDATE_ACTION and unregisters itself.
 */
package net.lanranor.contentmanager;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import net.lanranor.AppgradeApplication;
import net.lanranor.model.User;

public class EventContentManager extends IntentService {

    public static final String REQUEST_ACTION = "REQUEST_DONE";
    public static final String UPDATE_ACTION = "UPDATE_DONE";
    public static final String EVENT_SLUG = "event_slug";
    private String mEventSlug;
    /**
     * Holds 14 until update returns, so broadcasts that arrive earlier are compared against 14.
     */
    private int requestsCount = 14;
    private int requestsFinished = 0;

    private BroadcastReceiver mFinishedRequest = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            requestsFinished++;

            // Needs an exact match: with 3 expected, only the third broadcast ends the wait.
            if (isRequestsFinished()) {
                requestsFinished = 0;
                User.saveSyncDate();
                Intent update = new Intent(UPDATE_ACTION);
                LocalBroadcastManager.getInstance(EventContentManager.this).sendBroadcast(update);
                LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mFinishedRequest);
            }
        }

        private boolean isRequestsFinished() {
            return requestsFinished == requestsCount;
        }
    };

    public EventContentManager() {
        super("EventContentManager");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        mEventSlug = intent.getStringExtra(EVENT_SLUG);

        if (TextUtils.isEmpty(mEventSlug)) {
            mEventSlug = AppgradeApplication.getCurrentEventSlug();
        }

        IntentFilter filter = new IntentFilter(REQUEST_ACTION);
        requestsFinished = 0;
        // Unregistering first keeps a repeated intent from registering the receiver twice.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mFinishedRequest);
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mFinishedRequest, filter);

        ContentManager contentManager = new ContentManager(mEventSlug);

        // Set after the requests start.
        requestsCount = contentManager.update();
    }
}
