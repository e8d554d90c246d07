/*
 * A restricted interest form that, once done, ends the sign-up activity and opens MainActivity
 * instead of a further step. The companion builds an instance whose arguments Bundle carries the
 * registration details under fixed string keys. The parent FormInterestFragment reads these
 * details. openNextScreen is the hand-off point at the end of that flow.
 */
package net.lanranor.appgrade.login.restricted

import android.content.Intent
import android.os.Bundle

import net.lanranor.appgrade.login.FormInterestFragment
import net.lanranor.appgrade.main.MainActivity

class RestrictedFormInterestFragment : FormInterestFragment() {

    override fun openNextScreen() {
        baseActivity.dismissProgressDialog()
        // finish() only schedules destruction, so the fragment is still attached and activity!! is
        // still non-null for the startActivity call below.
        activity!!.finish()
        startActivity(Intent().setClass(activity!!, MainActivity::class.java))
    }

    companion object {

        val NAME = "name"
        val EMAIL = "email"
        val PASSWORD = "password"
        val PHONE = "phone"
        val INFO = "info"
        val JOB_TITLE = "jobTitle"
        val COMPANY = "company"
        val LINKEDIN_URL = "linkedin_url"

        /**
         * The arguments are set before the fragment is attached. Each value is stored as a string
         * under the matching key above, so anything that reads them must use these same constants.
         */
        fun newInstance(
                name: String,
                email: String,
                password: String,
                phone: String,
                info: String,
                jobTitle: String,
                company: String,
                linkedinUrl: String
        ): RestrictedFormInterestFragment {
            val fragment = RestrictedFormInterestFragment()
            fragment.arguments = Bundle()
            fragment.arguments!!.putString(NAME, name)
            fragment.arguments!!.putString(EMAIL, email)
            fragment.arguments!!.putString(PASSWORD, password)
            fragment.arguments!!.putString(PHONE, phone)
            fragment.arguments!!.putString(INFO, info)
            fragment.arguments!!.putString(JOB_TITLE, jobTitle)
            fragment.arguments!!.putString(COMPANY, company)
            fragment.arguments!!.putString(LINKEDIN_URL, linkedinUrl)
            return fragment
        }
    }

}
