/*
 * Background service that requests mails and persons and, once a "mail_broadcast" local broadcast
 * arrives, announces UPDATE_MAIL_BROADCAST to the rest of the app.
 */
package net.lanranor.contentmanager;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public class UpdateMailManager extends IntentService {
	/**
	 * Local broadcast action that listeners use to learn the mail request has finished.
	 */
	public static final String UPDATE_MAIL_BROADCAST = "update_mail_broadcast";
	
	public UpdateMailManager () {
		super("UpdateMailManager");
	}


	@Override
	protected void onHandleIntent(Intent intent) {
		// Registered before the requests start so an early reply is not missed; the receiver stays
		// registered until its first broadcast.
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(
	        	mFinishedRequest, new IntentFilter("mail_broadcast"));
		
		RequestsManager.getMails();
		
		RequestsManager.getPersons();
		
	}
	

	// Re-broadcasts the finished mail request as UPDATE_MAIL_BROADCAST, then unregisters itself
	private BroadcastReceiver mFinishedRequest = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
			    	LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(UPDATE_MAIL_BROADCAST));
			    	LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mFinishedRequest);
			    	
	    }
	};
}
