/*
 * Reports the outcome of a lead backup trigger request as a local TRIGGER_LEAD_BACKUP_BROADCAST
 * whose success extra is true on a reply and false on any RetrofitError; the reply's id list is
 * not read.
 */
package net.lanranor.contentmanager.callback.put

import android.content.Intent
import android.support.v4.content.LocalBroadcastManager

import net.lanranor.AppgradeApplication

import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response

class TriggerLeadBackupCallback : Callback<List<Long>> {
    val TRIGGER_LEAD_BACKUP_BROADCAST = "TRIGGER_LEAD_BACKUP_BROADCAST"
    val SUCCESS = "success"

    override fun success(list: List<Long>?, response: Response?) {
        sendFinishedStatus(true)
    }

    override fun failure(e: RetrofitError?) {
        sendFinishedStatus(false)
    }

    /**
     * The action and extra key are instance vals, so receivers must match these literal strings.
     */
    private fun sendFinishedStatus(isSuccess: Boolean) {
        val intent: Intent = Intent(TRIGGER_LEAD_BACKUP_BROADCAST)
        intent.putExtra(SUCCESS, isSuccess)
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(intent)
    }

}
