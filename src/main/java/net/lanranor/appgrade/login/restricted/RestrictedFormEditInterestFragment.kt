/*
 * When interest editing finishes, this dismisses the progress dialog, finishes the hosting
 * activity and starts MainActivity, so Back does not return to this form.
 */
package net.lanranor.appgrade.login.restricted

import android.content.Intent

import net.lanranor.appgrade.login.FormEditInterestFragment
import net.lanranor.appgrade.main.MainActivity

class RestrictedFormEditInterestFragment : FormEditInterestFragment() {

    override fun openNextScreen() {
        baseActivity.dismissProgressDialog()
        activity!!.finish()
        startActivity(Intent().setClass(activity!!, MainActivity::class.java))
    }

}
