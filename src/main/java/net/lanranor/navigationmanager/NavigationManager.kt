/*
 * Shows a screen in the activity's content frame from a mode and link, a mode and id, or scanned
 * lead text. The string open() sends mode "url" to openUrl, a numeric link to
 * DetailFragmentManager with the current event slug, and any other link to ListFragmentManager.
 * Every route replaces R.id.content_frame, adds the change to the back stack and commits. The
 * commit is skipped when no fragment results or the activity is finishing.
 */
package net.lanranor.navigationmanager

import android.content.Intent
import android.net.Uri
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentTransaction
import android.text.TextUtils

import net.lanranor.AppgradeApplication
import net.lanranor.R
import net.lanranor.appgrade.lead.LeadDetailFragment
import net.lanranor.appgrade.lead.LeadFormFragment
import net.lanranor.appgrade.webview.WebViewFragment
import net.lanranor.contentmanager.LeadManager
import net.lanranor.database.AppgradeDatabase
import net.lanranor.framework.app.BaseActivity
import net.lanranor.util.ResourceManager

object NavigationManager {


    /**
     * An empty mode or link does nothing. For example, ("person", "42") opens the detail for id
     * 42, while ("person", "participant") opens the list route.
     */
    fun open(baseActivity: BaseActivity, mode: String, link: String) {
        if (!TextUtils.isEmpty(mode) && !TextUtils.isEmpty(link)) {
            val fragment: Fragment?
            fragment = if (mode == "url") {
                openUrl(baseActivity, link)
            } else if (isNumber(link))
            // Detail fragment (e.g. person detail)
                DetailFragmentManager.open(baseActivity, mode, link.toLong(), AppgradeApplication.getCurrentEventSlug())
            else
            // List fragment (e.g. person list)
                ListFragmentManager.open(mode, link)
            // The fragment is null after an external URL launch or a failed detail lookup; those
            // have already shown their own feedback, or none when the id is 0.
            if (fragment != null && !baseActivity.isFinishing) {
                baseActivity.supportFragmentManager.beginTransaction()
                    .replace(R.id.content_frame, fragment)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack(null)
                    .commit()
            }
        }
    }

    @JvmOverloads
    fun open(
        baseActivity: BaseActivity, mode: String, id: Long, eventSlug: String = AppgradeApplication.getCurrentEventSlug()
    ) {
        val fragment = DetailFragmentManager.open(baseActivity, mode, id, eventSlug)
        if (fragment != null && !baseActivity.isFinishing) {
            baseActivity.supportFragmentManager.beginTransaction()
                .replace(R.id.content_frame, fragment)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(null)
                .commit()
        }
    }

    /**
     * URLs with one fixed prefix open inside the app in a WebViewFragment titled with app_name.
     * Anything else starts an ACTION_VIEW intent and returns null, so open() commits no fragment.
     */
    private fun openUrl(activity: BaseActivity, url: String): Fragment? {
        return if (url.startsWith("https://app2.sli.do")) {
            WebViewFragment.newInstance(
                url,
                ResourceManager.getString(R.string.app_name),
                true,
                true,
                "url",
                "Timeline"
            )
        } else
        {
            var u = url
            if (!u.startsWith("http")) {
                u = "http://$u"
            }
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(u))
            activity.startActivity(browserIntent)
            null
        }
    }

    /**
     * Accepts whatever toLong() parses, including a leading sign such as "-5"; decimals, blanks
     * and values beyond the Long range return false and take the list route.
     */
    private fun isNumber(value: String): Boolean {
        return try {
            value.toLong()
            true
        } catch (e: Exception) {
            false
        }

    }

    /**
     * Routes scanned credential text to either an existing lead or a new lead form. A nonempty
     * credential id with a matching row opens LeadDetailFragment with true as its second argument.
     * Otherwise, if the parsed card has no name and the uppercased text contains "VCARD", the raw
     * text goes to the form; in every other case the parsed card goes to the form. Any exception
     * while building the form falls back to an empty LeadFormFragment.
     */
    fun openLead(baseActivity: BaseActivity, capturedText: String) {
        val leadCard = LeadManager.parseScannedCredential(capturedText)
        val cursor = AppgradeDatabase.getInstance().retrieveLeadByCredentialId(leadCard.credentialId)
        val fragment: Fragment = if (!TextUtils.isEmpty(leadCard.credentialId) && cursor.count > 0) {
            // Falls back to id 0 if the cursor cannot move to its first row despite a positive
            // count.
            val leadId = if (cursor.moveToFirst()) cursor.getLong(cursor.getColumnIndex("_id")) else 0L
            LeadDetailFragment.newInstance(leadId, true)
        } else {
            try {
                if (TextUtils.isEmpty(leadCard.name)) {
                    val text = capturedText.uppercase()
                    if (text.contains("VCARD")) {
                        LeadFormFragment.newInstance(capturedText)
                    } else {
                        LeadFormFragment.newInstance(leadCard)
                    }
                } else {
                    LeadFormFragment.newInstance(leadCard)
                }
            } catch (e: Exception) {
                LeadFormFragment()
            }

        }
        // The cursor is closed only after the lead id has been read from it.
        cursor.close()
        // Unlike open(), there is no null check, because every branch above yields a fragment.
        if (!baseActivity.isFinishing) {
            baseActivity.supportFragmentManager.beginTransaction()
                .replace(R.id.content_frame, fragment)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(null)
                .commit()
        }
    }
}
