/*
 * Hooks blacklist handling into GenericCallback: saveData passes the received JSON to
 * InsertionContentManager.manageBlacklist for the request's event slug, and sendFinishedStatus
 * adds a local BLACKLIST_UPDATE_FINISHED broadcast.
 */
package net.lanranor.contentmanager.callback.get

import android.content.Intent
import android.support.v4.content.LocalBroadcastManager

import net.lanranor.AppgradeApplication
import net.lanranor.contentmanager.RequestParams
import net.lanranor.database.InsertionContentManager
import net.lanranor.database.model.ralf.RawBlacklist
import net.lanranor.database.model.ralf.RequestJson

class BlacklistCallback(params: RequestParams) : GenericCallback<RawBlacklist>(params) {

    companion object {
        val BLACKLIST_UPDATE_FINISHED = "blacklist_update_finished"
    }

    override fun sendFinishedStatus() {
        // The parent's finish step runs first, so the broadcast goes out only after it has
        // returned.
        super.sendFinishedStatus()
        val finishedIntent = Intent(BLACKLIST_UPDATE_FINISHED)
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(finishedIntent)
    }

    override fun getPage() {}

    override fun saveData(json: RequestJson<RawBlacklist>) {
        InsertionContentManager.manageBlacklist(json, mParams.eventSlug)
    }
}
