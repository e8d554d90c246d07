/*
 * Opens a subevent chosen from the main screen, first checking login, loading its content and
 * checking access. The path starts at access. If the user is logged in with unified login, the
 * user's name and pass hash are posted to the subevent's content API, and loginReceiver waits for
 * the result on a local broadcast. Otherwise the flow goes straight to accessEvent. Both paths end
 * in loadConfigAndMenu, whose callback picks one of four outcomes: a profile-completion form, an
 * event switch, the subevent login form or an unauthorized dialog. Instances must come from init,
 * because the two lateinit fields are set nowhere else.
 */
package net.lanranor.contentmanager

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AlertDialog
import net.lanranor.AppgradeApplication
import net.lanranor.R
import net.lanranor.appgrade.login.FormCallbackFragment
import net.lanranor.appgrade.main.MainActivity
import net.lanranor.appgrade.subevent.SubeventBroadcastReceiver
import net.lanranor.appgrade.subevent.SubeventFormAuthFragment
import net.lanranor.appgrade.subevent.SubeventFormInterestFragment
import net.lanranor.appgrade.subevent.SubeventFormRegisterAboutFragment
import net.lanranor.contentmanager.callback.post.UserAttendeePasshashCallback
import net.lanranor.contentmanager.callback.post.jsonbody.UserPasshash
import net.lanranor.database.AppgradeDatabase
import net.lanranor.framework.app.BaseActivity
import net.lanranor.model.Person
import net.lanranor.model.Subevent
import net.lanranor.model.User
import net.lanranor.util.ResourceManager

class SubeventManager {

    companion object {

        /**
         * Builds a manager bound to one subevent and one activity. Calling access on an instance
         * made with the plain constructor would fail on the uninitialized lateinit fields.
         */
        fun init(subevent: Subevent, baseActivity: BaseActivity): SubeventManager {
            val subeventManager = SubeventManager()
            subeventManager.subevent = subevent
            subeventManager.baseActivity = baseActivity
            return subeventManager
        }

    }
    private lateinit var subevent: Subevent
    private lateinit var baseActivity: BaseActivity

    fun access() {
        // Picks the unified-login check when the app reports both a logged-in user and unified
        // login; otherwise no credentials are posted.
        if (AppgradeApplication.isLoggedInAndIsUnifiedLogin()) {
            accessUnifiedEvent()
        } else {
            accessEvent()
        }
    }

    private fun accessUnifiedEvent() {
        // The receiver is registered before the request is sent so the result broadcast cannot
        // arrive unheard. It unregisters itself when that broadcast arrives.
        LocalBroadcastManager.getInstance(baseActivity).registerReceiver(loginReceiver, IntentFilter("form_login_unified_broadcast"))
        baseActivity.showProgressDialog(ResourceManager.getString(R.string.subevent_loading))
        val userPasshash = UserPasshash()
        userPasshash.name = User.getLogin(AppgradeApplication.getAppEventSlug())
        userPasshash.pass_hash = User.getPassHash(AppgradeApplication.getAppEventSlug())
        // The client targets this subevent's slug on the content API. The request carries the
        // app-level login and pass hash, and the callback is given both these params and the same
        // UserPasshash.
        RequestParams(
                RestManager.createRalfClient("https://content-api.example/api/v1_1/event/${subevent.slug}", 120),
                false).apply {
                    eventSlug = subevent.slug
                    request.userAttendeePasshash(userPasshash, true, source, UserAttendeePasshashCallback(this, userPasshash))
        }
    }

    /**
     * An error extra above zero means the unified check failed. A missing extra reads as 0 and is
     * treated as success. On unauthorized or forbidden, an unrestricted subevent (restricted 0)
     * still opens through accessEvent, while a restricted one shows the unauthorized dialog. Any
     * other error code shows the no-connection dialog.
     */
    private val loginReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            // Unregistering first means each registration handles exactly one broadcast. Calling
            // access again registers the same receiver once more.
            LocalBroadcastManager.getInstance(baseActivity).unregisterReceiver(this)
            val errorCode = intent.getIntExtra("error", 0)
            if (errorCode > 0) {
                // The progress dialog is closed only on the error branches. On success it stays up
                // while accessEvent loads content.
                baseActivity.dismissProgressDialog()
                if (errorCode == FormCallbackFragment.ERROR_UNAUTHORIZED || errorCode == FormCallbackFragment.ERROR_FORBIDDEN) {
                    if (subevent.restricted == 0) {
                        accessEvent()
                    } else {
                        AlertDialog.Builder(baseActivity)
                                .setTitle(ResourceManager.getString(R.string.subevent_unauthorized_error_title))
                                .setMessage(ResourceManager.getString(R.string.subevent_unauthorized_error))
                                .setNeutralButton(android.R.string.yes, null)
                                .show()
                    }
                } else {
                    AlertDialog.Builder(baseActivity)
                            .setTitle(ResourceManager.getString(R.string.subevent_no_connection_error_title))
                            .setMessage(ResourceManager.getString(R.string.subevent_no_connection_error))
                            .setNeutralButton(android.R.string.yes, null)
                            .show()
                }
            } else {
                accessEvent()
            }

        }

    }

    /**
     * Runs after config and menu are loaded. Example: restricted 0 switches events. Restricted 1
     * with no subevent login opens the login form. Restricted 2 with no subevent login shows the
     * dialog when unified login is enabled for the app event, and otherwise opens the login form.
     */
    private fun accessEvent() {
        loadConfigAndMenu {
            if (shouldCompleteProfileOnSubevent()) {
                baseActivity.dismissProgressDialog()
                openSubeventCompleteProfile()
            } else {
                val mustCheckUserAuthentication = subevent.restricted != 0 && !User.isLoggedIn(subevent.slug)
                // The cast requires baseActivity to be a MainActivity. Here the subevent is open
                // or the user already holds a login for it.
                if (!mustCheckUserAuthentication) {
                    (baseActivity as MainActivity).prepareToChangeEvent(subevent.slug)
                } else {
                    if (subevent.restricted == 1 && !User.isLoggedIn(subevent.slug)) {
                        baseActivity.switchContent(SubeventFormAuthFragment.newInstance(subevent.slug))
                    } else {
                        if (ResourceManager.getFlag("event_unified_login_enable", AppgradeApplication.getAppEventSlug())) {
                            AlertDialog.Builder(baseActivity)
                                    .setTitle(ResourceManager.getString(R.string.subevent_unauthorized_error_title))
                                    .setMessage(ResourceManager.getString(R.string.subevent_unauthorized_error))
                                    .setNeutralButton(android.R.string.yes, null)
                                    .show()
                        } else {
                            baseActivity.switchContent(SubeventFormAuthFragment.newInstance(subevent.slug))
                        }
                    }
                }
            }
        }

    }

    /**
     * Returns true only when unified login is active, the user is logged into the app event, the
     * database has no record of this subevent being accessed, and the subevent defines about or
     * interest fields.
     */
    private fun shouldCompleteProfileOnSubevent(): Boolean {
        return if (!AppgradeApplication.isUnifiedLogin() || !User.isLoggedIn(AppgradeApplication.getAppEventSlug())) {
            false
        } else {
            if (!AppgradeDatabase.subeventWasAccessed(subevent.id, subevent.eventSlug)) {
                if (AppgradeApplication.hasAboutFields(subevent.slug) || AppgradeApplication.hasInterestsFields(subevent.slug)) {
                    return true
                }
            }
            return false
        }

    }

    private fun openSubeventCompleteProfile() {
        val me = Person.retrieveMyData(AppgradeApplication.getAppEventSlug())
        // About fields take precedence, so the interest form opens only when there are no about
        // fields. Both forms reuse the app event's name, login and pass hash.
        if (AppgradeApplication.hasAboutFields(subevent.slug)) {
            baseActivity.switchContent(SubeventFormRegisterAboutFragment.newInstance(subevent.slug,
                    me.name,
                    User.getLogin(AppgradeApplication.getAppEventSlug()),
                    User.getPassHash(AppgradeApplication.getAppEventSlug()),
                    ""))
        } else if (AppgradeApplication.hasInterestsFields(subevent.slug)) {
            baseActivity.switchContent(SubeventFormInterestFragment.newInstance(subevent.slug,
                    me.name,
                    User.getLogin(AppgradeApplication.getAppEventSlug()),
                    User.getPassHash(AppgradeApplication.getAppEventSlug()), "", "", "", "", ""))
        }
    }

    /**
     * A single receiver is registered for both the config and menu actions. Config, menu and
     * category updates are then requested for the subevent's slug, and the progress dialog is
     * shown while they load.
     */
    private fun loadConfigAndMenu(function: () -> Unit) {
        // One receiver listens for both the config and the menu broadcasts
        val subeventBroadcastReceiver = SubeventBroadcastReceiver(baseActivity as MainActivity, { function() })
        LocalBroadcastManager.getInstance(baseActivity).registerReceiver(subeventBroadcastReceiver,
                IntentFilter("config_broadcast"))
        LocalBroadcastManager.getInstance(baseActivity).registerReceiver(subeventBroadcastReceiver,
                IntentFilter("menu_broadcast"))

        val contentManager = ContentManager(subevent.slug)
        contentManager.updateEntity("config")
        contentManager.updateEntity("menu")
        contentManager.updateEntity("category")

        baseActivity.showProgressDialog(ResourceManager.getString(R.string.subevent_loading))
    }

}
