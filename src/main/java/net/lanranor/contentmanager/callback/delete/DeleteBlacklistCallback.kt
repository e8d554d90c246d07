/*
 * Applies a blacklist delete reply locally: each returned id removes its matching blacklist row,
 * and then the optional sync callback is told that the delete step has finished.
 */
package net.lanranor.contentmanager.callback.delete

import net.lanranor.contentmanager.RequestParams
import net.lanranor.contentmanager.callback.SyncManagerCallback
import net.lanranor.database.AppgradeDatabase

import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response

class DeleteBlacklistCallback : Callback<List<Long>> {

    private var params: RequestParams
    /**
     * Stays null when the one-argument constructor is used, so then no sync step is signalled.
     */
    private var syncManagerCallback: SyncManagerCallback? = null

    constructor(params: RequestParams) {
        this.params = params
    }

    constructor(params: RequestParams, syncManagerCallback: SyncManagerCallback) {
        this.params = params
        this.syncManagerCallback = syncManagerCallback
    }

    override fun success(deletedRalfIds: List<Long>, response: Response) {
        // A row is removed only if both its ralf_id and its event_slug match the request's slug;
        // an empty list deletes nothing but still goes on to finishDelete.
        deletedRalfIds.forEach { deletedRalfId ->
            AppgradeDatabase.mSqliteDatabase.delete("blacklist", "ralf_id = ? AND event_slug = ?", arrayOf(deletedRalfId.toString(), params.eventSlug))
        }

        if (syncManagerCallback != null) {
            syncManagerCallback!!.finishDelete()
        }
    }

    override fun failure(error: RetrofitError) {

    }

}
