/*
 * Synchronizes one participant's blacklist entries for a single event with the server in three
 * chained steps. Unsynced active rows are posted first, then unsynced inactive rows that the
 * server already knows are deleted, and finally the user's blacklist is requested. A step with
 * nothing to send moves straight on. Otherwise the request callbacks are handed this manager, and
 * finishPost and finishDelete resume the chain. The companion records local changes and builds
 * managers whose event slug is set before any sync.
 */
package net.lanranor.contentmanager

import java.util.concurrent.CopyOnWriteArrayList

import net.lanranor.contentmanager.callback.SyncManagerCallback
import net.lanranor.contentmanager.callback.delete.DeleteBlacklistCallback
import net.lanranor.contentmanager.callback.get.BlacklistCallback
import net.lanranor.contentmanager.callback.post.CreateBlacklistCallback
import net.lanranor.contentmanager.callback.post.jsonbody.CreateBlacklist
import net.lanranor.database.AppgradeDatabase
import net.lanranor.model.Blacklist
import net.lanranor.model.Entity
import net.lanranor.model.User

class BlacklistManager:SyncManagerCallback
{
    // Set only by init. Every query and params lookup reads it, so syncing a manager built with
    // the plain constructor throws an uninitialized-property error.
    private lateinit var eventSlug:String

    // Uploads new entries first, then deletions, then downloads the user's blacklist
    @Synchronized
    fun syncBlacklist()
    {
        stepPost()
    }

    @Synchronized
    private fun stepPost()
    {
        // Active value 1 selects pending additions. A non-empty list is posted, and the chain then
        // waits for finishPost rather than continuing here.
        var blacklistCreate = retrieveBlacklistsNotSynced(1)
        if(blacklistCreate.isNotEmpty()) createBlacklists(blacklistCreate)
        else stepDelete()
    }

    override fun finishPost()
    {
        stepDelete()
    }

    @Synchronized
    private fun stepDelete()
    {
        // Active value 0 selects pending removals.
        var blacklistDelete = retrieveBlacklistsNotSynced(0)
        if(blacklistDelete.isNotEmpty()) deleteBlacklists(blacklistDelete)
        else stepGet()
    }

    override fun finishDelete()
    {
        stepGet()
    }

    @Synchronized
    private fun stepGet()
    {
        getBlacklists()
    }

    private fun createBlacklists(blacklists: MutableList<Blacklist>)
    {
        val params = RequestsManager.getRequestParamsForUser("", eventSlug)
        // A null params object returns without calling the next step, so the chain stops here and
        // the later steps never run.
        if (!hasAuthorization(params)) {
            return
        }

        // Only mode and link are uploaded. The full local rows go to the callback alongside the
        // upload.
        val blacklistsUpload = ArrayList<CreateBlacklist>()
        blacklists.forEach {
            val blacklistUpload = CreateBlacklist()
            blacklistUpload.mode = it.mode
            blacklistUpload.link = it.link
            blacklistsUpload.add(blacklistUpload)
        }
        params?.request?.createBlacklist(params.userId, blacklistsUpload, params.source, CreateBlacklistCallback(params, blacklists, this))
    }

    private fun retrieveBlacklistsNotSynced(active:Int): MutableList<Blacklist>
    {
        // The participant id is interpolated into the SQL, while the event slug is bound as a
        // parameter. sync = 0 limits the result to rows not yet sent.
        val query = "SELECT * FROM blacklist WHERE sync = 0 AND active=$active AND from_person = ${User.getParticipantId(eventSlug)} AND event_slug = ?"
        val cursor = AppgradeDatabase.mSqliteDatabase.rawQuery(query, arrayOf(eventSlug))

        val blacklists = CopyOnWriteArrayList<Blacklist>()

        while (cursor.moveToNext())
        {
            val blacklist = Blacklist()
            blacklist.id = cursor.getLong(cursor.getColumnIndex("_id"))
            blacklist.ralfId = cursor.getLong(cursor.getColumnIndex("ralf_id"))
            blacklist.active = cursor.getInt(cursor.getColumnIndex("active"))
            blacklist.mode = cursor.getString(cursor.getColumnIndex("mode"))
            blacklist.link = cursor.getString(cursor.getColumnIndex("link"))
            blacklist.fromPerson = cursor.getLong(cursor.getColumnIndex("from_person"))
            blacklists.add(blacklist)
        }
        cursor.close()
        return blacklists
    }

    private fun deleteBlacklists(blacklists:List<Blacklist>)
    {
        val params = RequestsManager.getRequestParamsForUser("", eventSlug)
        if (!hasAuthorization(params)) {
            return
        }

        // Only entries already known to the server can be deleted there
        val ralfIdsCursor = blacklists.indices.filter{blacklists[it].ralfId != 0L }
        // For example, ralfIds [0, 12, 7] give [12, 7]. Rows with 0 were never uploaded and are
        // left out.
        val ralfIdsDelete = ralfIdsCursor.map { blacklists[it].ralfId }
        // When no row has a server id, nothing is sent and the chain goes straight to the
        // download.
        if (ralfIdsDelete.isNotEmpty()) params?.request?.deleteAllBlacklist(params.userId, ralfIdsDelete, params.source, DeleteBlacklistCallback(params, this))
        else stepGet()
    }

    private fun getBlacklists()
    {
        // The entity name is "user" joined with Blacklist.ENTITY, and lastUpdate from this lookup
        // is sent with the request.
        val params = RequestsManager.getRequestParamsForUser("user${Blacklist.ENTITY}", eventSlug)
        if (!hasAuthorization(params)) {
            return
        }
        params?.request?.responseUserBlacklist(params.userId, params.lastUpdate, params.source, BlacklistCallback(params))
    }

    companion object
    {
        fun saveActionAsync(entity: Entity, mode: String, link: String, active: Int)
        {
            val blacklist = Blacklist()
            blacklist.active = active
            blacklist.eventSlug = entity.eventSlug
            blacklist.type = "blacklist"
            blacklist.mode = mode
            blacklist.link = link
            blacklist.isSynced = false
            blacklist.fromPerson = User.getParticipantId(entity.eventSlug)

            // A zero id means there is no local record yet, so the row is inserted and its
            // returned id is kept before the create request.
            if(blacklist.id == 0L)
            {
                blacklist.id = AppgradeDatabase.getInstance().createBlacklist(blacklist, entity.eventSlug)
                RequestsManager.createBlacklist(blacklist)
            }
            else if(active == 1)
            {
                AppgradeDatabase.getInstance().updateBlacklist(blacklist)
                RequestsManager.updateBlacklist(blacklist)
            }
            else
            {
                // An inactive entry never sent to the server is removed locally. One the server
                // knows is updated locally and a delete request is issued.
                if(blacklist.ralfId == 0L) AppgradeDatabase.getInstance().deleteBlacklist(blacklist)
                else
                {
                    AppgradeDatabase.getInstance().updateBlacklist(blacklist)
                    RequestsManager.deleteBlacklist(blacklist)
                }
            }
        }

        // Use this instead of the constructor so that eventSlug is set before any step reads it.
        fun init(eventSlug: String): BlacklistManager
        {
            var manager = BlacklistManager()
            manager.eventSlug = eventSlug
            return manager
        }
    }

    // Only nullness is checked, so any non-null params count as authorized.
    private fun hasAuthorization(params: RequestParams?): Boolean {
        return params != null
    }
}
