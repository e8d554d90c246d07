/*
 * Applies the result of a person edit request: on success the local person row for that id and
 * event slug gets the new team value. Both outcomes end in a PERSON_POST_BROADCAST local broadcast
 * that carries a boolean success extra.
 */
package net.lanranor.contentmanager.callback.put

import android.content.ContentValues
import android.content.Intent
import android.support.v4.content.LocalBroadcastManager

import net.lanranor.AppgradeApplication
import net.lanranor.contentmanager.RequestParams
import net.lanranor.contentmanager.callback.post.jsonbody.NewPerson
import net.lanranor.database.AppgradeDatabase

import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response

class EditPersonCallback : Callback<List<Long>> {
    val PERSON_POST_BROADCAST = "PERSON_POST_BROADCAST"
    val SUCCESS = "success"

    var params: RequestParams
    var person: NewPerson

    constructor(params: RequestParams, person: NewPerson ) {
        this.params = params
        this.person = person
    }

    fun EditPersonCallback(requestParams: RequestParams, person: NewPerson) {
        params = requestParams
        this.person = person
    }

    /**
     * Only the team column is written, so other NewPerson fields keep their stored values; the
     * returned id list is ignored.
     */
    override fun success(list: List<Long>?, response: Response?) {
        val values: ContentValues = ContentValues()
        values.put("team", person.team)

        AppgradeDatabase.mSqliteDatabase.update(
                "person",
                values,
                "_id = ? AND event_slug= ?",
                arrayOf(person.id.toString(), params.eventSlug))
        // Sent after the update returns, so receivers see the new team; it is still true when no
        // row matched the id and slug.
        sendFinishedStatus(true)
    }

    override fun failure(e: RetrofitError?) {
        sendFinishedStatus(false)
    }

    private fun sendFinishedStatus(isSuccess: Boolean) {
        val intent: Intent = Intent(PERSON_POST_BROADCAST)
        intent.putExtra(SUCCESS, isSuccess)
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(intent)
    }
}
