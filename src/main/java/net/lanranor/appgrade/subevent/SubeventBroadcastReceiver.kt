/*
 * Holds the activity until two local broadcasts have both arrived. Each matching action sets its
 * own flag, and the flags never reset. Whichever broadcast completes the pair triggers
 * unregistering, dismissing the progress dialog and the callback.
 */
package net.lanranor.appgrade.subevent

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.support.v4.content.LocalBroadcastManager

import net.lanranor.appgrade.main.MainActivity

class SubeventBroadcastReceiver(private val activity: MainActivity, private val callback:() -> Unit):BroadcastReceiver()
{
    var configLoaded = false
    var menuLoaded = false

    // Runs the callback once both the config and the menu have been loaded
    override fun onReceive(context: Context, intent: Intent)
    {
        if(intent.action == "config_broadcast")
        {
            configLoaded = true
        }
        if(intent.action == "menu_broadcast")
        {
            menuLoaded = true
        }
        if(configLoaded && menuLoaded)
        {
            // Because the flags stay true, any later broadcast would rerun the callback without
            // this unregistration.
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(this)
            activity.dismissProgressDialog()
            callback()
        }
    }
}
