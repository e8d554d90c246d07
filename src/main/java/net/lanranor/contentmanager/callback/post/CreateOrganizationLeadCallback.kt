/*
 * Turns the outcome of an organization lead creation request into a local broadcast on
 * LeadBuyFeatureFragment.ORGANIZATION_LEAD_BROADCAST; its boolean extra is true on a reply and
 * false on any RetrofitError, and the returned ids are not read.
 */
package net.lanranor.contentmanager.callback.post

import android.content.Intent
import android.support.v4.content.LocalBroadcastManager

import net.lanranor.AppgradeApplication
import net.lanranor.appgrade.lead.LeadBuyFeatureFragment

import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response

class CreateOrganizationLeadCallback : Callback<List<Long>> {
    override fun success(ids: List<Long>, response: Response) {
        sendFinishedStatus(true)
    }

    override fun failure(error: RetrofitError) {
        sendFinishedStatus(false)
    }

    private fun sendFinishedStatus(isSuccess: Boolean) {
        val organizationLeadIntent: Intent = Intent(LeadBuyFeatureFragment.ORGANIZATION_LEAD_BROADCAST)
        // Receivers read this "success" boolean to tell a reply from a failure.
        organizationLeadIntent.putExtra("success", isSuccess)
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(organizationLeadIntent)
    }
}
