/*
 * Fetches the schedules of several participants and reports one combined result. onHandleIntent
 * counts the ids other than the user's own, registers mFinishedRequest for
 * "participant_agenda_finish" broadcasts, then asks RequestsManager for each of those schedules.
 * The receiver counts successful finishes; when the count reaches the total, or at the first
 * failure, it unregisters itself and broadcasts SCHEDULE_RESPONSE_BROADCAST with a success flag,
 * which CalendarFragment listens for.
 */
package net.lanranor.appgrade.calendar;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestsManager;

public class ScheduleResponseService extends IntentService {

    public static final String MY_PERSON_ID = "my_person_id";
    public static final String PERSONS_ID = "persons_id";
    public static final String SCHEDULE_RESPONSE_BROADCAST = "schedule_response_broadcast";

    /**
     * Shared by onHandleIntent and the receiver; mTotalRequests is reset for each intent.
     */
    private int mTotalRequests = 0;
    private int mDoneRequests = 0;

    public ScheduleResponseService(){
        super("ScheduleResponseService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        long[] personsId = intent.getLongArrayExtra(PERSONS_ID);
        // A missing own id defaults to 0, so every id is counted unless one of them is 0.
        long myPersonId = intent.getLongExtra(MY_PERSON_ID, 0);

        // The current user's own schedule is not requested
        mTotalRequests = 0;
        for (long id: personsId){
            if (id != myPersonId)
                mTotalRequests++;
        }

        // Registered before the requests start, so no finished request goes uncounted.
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext())
                .registerReceiver(mFinishedRequest, new IntentFilter("participant_agenda_finish"));

        // When there are no other ids, no request is made and no result is broadcast.
        for (long id: personsId){
            if (id != myPersonId)
                RequestsManager.getParticipantSchedule(id);
        }
    }

    private BroadcastReceiver mFinishedRequest = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            boolean status = intent.getBooleanExtra("status", false);

            if (status){
                // With three other participants, the third successful finish makes 3 == 3 and
                // sends success.
                mDoneRequests++;

                if (allRequestsAreDone()){
                    sendMessageToCalendarFragment(true);
                }
            }else{
                // The first failure ends the run, and because the receiver is unregistered, later
                // finishes are not counted.
                sendMessageToCalendarFragment(false);
            }
        }

        private boolean allRequestsAreDone() {
            return mDoneRequests == mTotalRequests;
        }

        private void sendMessageToCalendarFragment(boolean success) {
            // Unregistering first ensures at most one result broadcast per run.
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mFinishedRequest);

            Intent returnIntent = new Intent(SCHEDULE_RESPONSE_BROADCAST);
            returnIntent.putExtra("success", success);

            LocalBroadcastManager.getInstance(ScheduleResponseService.this).sendBroadcast(returnIntent);
        }
    };
}
