/*
 * Turns a detail mode string and a numeric id into a detail Fragment, or null when nothing should
 * be shown. open() dispatches on the mode, and most helpers follow one pattern: an id of 0 returns
 * null, and a nonzero id is first checked against AppgradeDatabase for the given event slug. A
 * found row builds the fragment; a missing row shows a long sync toast and returns null. Person
 * details also require login when the stored type is "participant". NavigationManager commits a
 * non-null result to the content frame and skips the transaction on null.
 */
package net.lanranor.navigationmanager

import android.support.v4.app.Fragment
import android.text.TextUtils

import java.util.ArrayList

import net.lanranor.AppgradeApplication
import net.lanranor.R
import net.lanranor.appgrade.company.CompanyDetailFragment
import net.lanranor.appgrade.entry.EntryDetailFragment
import net.lanranor.appgrade.floorplan.FloorplanManager
import net.lanranor.appgrade.lead.LeadDetailFragment
import net.lanranor.appgrade.mail.MailThreadFragment
import net.lanranor.appgrade.ongoing.OnGoingDetailFragment
import net.lanranor.appgrade.person.PersonDetailFragment
import net.lanranor.appgrade.product.ProductDetailFragment
import net.lanranor.appgrade.question.QuestionOnGoingFragment
import net.lanranor.appgrade.subevent.SubeventDetailFragment
import net.lanranor.appgrade.webview.WebViewFragment
import net.lanranor.database.AppgradeDatabase
import net.lanranor.framework.app.BaseActivity
import net.lanranor.model.Place
import net.lanranor.model.User
import net.lanranor.util.DialogUtils
import net.lanranor.util.ResourceManager
import net.lanranor.views.Toast

object DetailFragmentManager {

    /**
     * An unknown mode returns null. For "person" and "entry", an empty slug falls through to the
     * helper's default, the current event slug; every other mode passes the slug on unchanged,
     * even when empty. For example, open(a, "person", 42, "") calls showPersonDetail(a, 42) and
     * looks the person up under getCurrentEventSlug().
     */
    fun open(
        baseActivity: BaseActivity,
        mode: String, id: Long, eventSlug: String
    ): Fragment? {
        return when (mode) {
            "person" -> if (!TextUtils.isEmpty(eventSlug)) {
                showPersonDetail(baseActivity, id, eventSlug)
            } else {
                showPersonDetail(baseActivity, id)
            }

            "subevent" -> showSubeventDetail(baseActivity, id, eventSlug)

            "ongoing" -> showOnGoingDetail(baseActivity, id, eventSlug)

            "product" -> showProductDetail(baseActivity, id, eventSlug)

            "lead" -> showLeadDetail(baseActivity, id, eventSlug)

            "mail" -> showMailThread(baseActivity, id)

            "entry" -> if (!TextUtils.isEmpty(eventSlug)) {
                showEntryDetail(baseActivity, id, eventSlug)
            } else {
                showEntryDetail(baseActivity, id)
            }

            "place" -> showFloorplanWithPlace(id)

            "company" -> showCompanyDetail(baseActivity, id, eventSlug)

            "webview" -> showWebViewDetail(baseActivity, id)

            "question:ongoing" -> showQuestionOnGoing(id)

            else -> null
        }
    }

    private fun showCompanyDetail(
        activity: BaseActivity,
        id: Long,
        eventSlug: String
    ): Fragment? {
        // An id of 0 returns null without the toast; a nonzero id with no row for this slug
        // returns null after the toast. The other database-checked helpers behave the same way.
        if (id != 0L) {
            return if (AppgradeDatabase.getInstance().hasEntityById("company", id, eventSlug))
                CompanyDetailFragment.newInstance(id, eventSlug)
            else {
                showSyncingDataMessage(activity)
                null
            }
        }
        return null
    }

    /**
     * No existence check and no id guard: the id goes straight to the fragment, so this branch
     * never yields null.
     */
    private fun showQuestionOnGoing(id: Long): Fragment? {
        return QuestionOnGoingFragment.newInstance(id)
    }

    /**
     * This check calls hasEntityByIdWithUnifiedLogin where the other entity helpers call
     * hasEntityById. The default slug applies only when open() saw an empty slug.
     */
    private fun showEntryDetail(
        activity: BaseActivity, id: Long, eventSlug: String = AppgradeApplication.getCurrentEventSlug()
    ): Fragment? {
        if (id != 0L) {
            return if (AppgradeDatabase.getInstance()
                    .hasEntityByIdWithUnifiedLogin("entry", id, eventSlug)
            )
                EntryDetailFragment.newInstance(id, eventSlug)
            else {
                showSyncingDataMessage(activity)
                null
            }
        }
        return null
    }

    private fun showProductDetail(
        activity: BaseActivity,
        id: Long,
        eventSlug: String
    ): Fragment? {
        if (id != 0L) {
            return if (AppgradeDatabase.getInstance().hasEntityById("product", id, eventSlug))
                ProductDetailFragment.newInstance(id, eventSlug)
            else {
                showSyncingDataMessage(activity)
                null
            }
        }
        return null
    }

    private fun showLeadDetail(
        activity: BaseActivity,
        id: Long,
        eventSlug: String
    ): Fragment? {
        if (id != 0L) {
            return if (AppgradeDatabase.getInstance().hasEntityById("lead", id, eventSlug))
                // The second argument is false here, while NavigationManager.openLead passes true
                // for a lead found by a scanned credential.
                LeadDetailFragment.newInstance(id, false, eventSlug)
            else {
                showSyncingDataMessage(activity)
                null
            }
        }
        return null
    }

    /**
     * Reads the row's mode, info and name. Mode "html" passes false as the third WebViewFragment
     * argument, and any other mode, including a null column value, passes true. Every other
     * argument is the same in both branches.
     */
    private fun showWebViewDetail(activity: BaseActivity, id: Long): Fragment? {
        if (id != 0L) {
            val cursor = AppgradeDatabase.getInstance().retrieveWebviewById(id)
            // An absent row shows the syncing message and yields null before any column is read.
            if (!cursor.moveToFirst()) {
                showSyncingDataMessage(activity)
                return null
            }
            val mode = cursor.getString(cursor.getColumnIndex("mode"))
            val info = cursor.getString(cursor.getColumnIndex("info"))
            val name = cursor.getString(cursor.getColumnIndex("name"))
            return if (mode == "html") {
                WebViewFragment.newInstance(
                    info,
                    name,
                    false,
                    false,
                    mode,
                    "Custom Item"
                )
            } else {
                WebViewFragment.newInstance(
                    info,
                    name,
                    true,
                    false,
                    mode,
                    "Custom Item"
                )
            }
        }
        return null
    }

    private fun showMailThread(activity: BaseActivity, id: Long): Fragment? {
        if (id != 0L) {
            // The existence check uses AppgradeApplication.getAppEventSlug() rather than a caller
            // slug, because open() does not pass a slug for mail.
            return if (AppgradeDatabase.getInstance().hasEntityById(
                    "mail",
                    id,
                    AppgradeApplication.getAppEventSlug()
                )
            )
                MailThreadFragment.newInstance(id)
            else {
                showSyncingDataMessage(activity)
                null
            }
        }
        return null
    }

    private fun showOnGoingDetail(activity: BaseActivity, id: Long, eventSlug: String): Fragment? {
        if (id != 0L) {
            return if (AppgradeDatabase.getInstance().hasEntityById("ongoing", id, eventSlug))
                OnGoingDetailFragment.newInstance(id, eventSlug)
            else {
                showSyncingDataMessage(activity)
                null
            }
        }
        return null
    }

    /**
     * The row must exist under this slug. Only a type of exactly "participant" requires login; any
     * other type value opens directly. For example, a logged-out user opening a participant sees
     * the login dialog and gets null, while a non-participant opens regardless.
     */
    private fun showPersonDetail(
        activity: BaseActivity,
        id: Long,
        eventSlug: String = AppgradeApplication.getCurrentEventSlug()
    ): Fragment? {
        if (id != 0L) {
            val cursor = AppgradeDatabase.getInstance().retrievePersonById(id, eventSlug)
            // A cursor with no rows shows the sync toast and falls through to the final return
            // null.
            if (cursor.count > 0) {
                cursor.moveToFirst()
                if (cursor.getString(cursor.getColumnIndex("type")) != "participant")
                    return PersonDetailFragment.newInstance(id, eventSlug)
                else {
                    return if (User.isLoggedIn()) {
                        PersonDetailFragment.newInstance(id, eventSlug)
                    } else {
                        DialogUtils.showLoginDialog(activity)
                        null
                    }
                }
            } else {
                showSyncingDataMessage(activity)
            }
        }
        return null
    }

    private fun showSubeventDetail(
        activity: BaseActivity,
        id: Long,
        eventSlug: String
    ): Fragment? {
        if (id != 0L) {
            return if (AppgradeDatabase.getInstance().hasEntityById("subevent", id, eventSlug))
                SubeventDetailFragment.newInstance(id, eventSlug)
            else {
                showSyncingDataMessage(activity)
                null
            }
        }
        return null
    }

    /**
     * Builds a one-element list holding a Place with only its id set, and skips any database check
     * and id-0 guard, so it always returns a fragment from FloorplanManager.
     */
    private fun showFloorplanWithPlace(id: Long): Fragment {
        val places = ArrayList<Place>()
        val place = Place()
        place.id = id
        places.add(place)
        return FloorplanManager.showFloorplan(places)
    }


    /**
     * The toast text comes from ResourceManager and shows for Toast.LENGTH_LONG.
     */
    private fun showSyncingDataMessage(activity: BaseActivity) {
        Toast.makeText(activity, ResourceManager.getString(R.string.ralf_sync_data), Toast.LENGTH_LONG)
            .show()
    }

}
