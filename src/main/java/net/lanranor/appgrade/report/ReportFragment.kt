/*
 * Collects a free-text report about one entity, sends it, and reacts to a local broadcast that
 * carries the outcome. newInstance keeps only the entity's type and id in the arguments. The send
 * button combines those with the typed text and the current user's ids into a CreateReport. It
 * sends only when the device is connected and the text is non-empty, showing a progress dialog
 * meanwhile. The receiver, registered in onViewCreated and unregistered in onDestroyView,
 * dismisses that shared progress dialog. On success it shows a toast and leaves the screen; on
 * failure it shows an error alert.
 */
package net.lanranor.appgrade.report

import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import net.lanranor.R
import net.lanranor.contentmanager.RequestsManager
import net.lanranor.contentmanager.callback.post.jsonbody.CreateReport
import net.lanranor.framework.app.ContentFragment
import net.lanranor.model.Entity
import net.lanranor.model.User
import net.lanranor.util.KeyboardResources
import net.lanranor.util.Reachability
import net.lanranor.util.ResourceManager
import net.lanranor.views.ColoredTextView
import net.lanranor.views.Toast

class ReportFragment: ContentFragment() {

    private val screenName = "Report"
    /**
     * Set when a send starts so the broadcast receiver can dismiss it; null before the first send.
     */
    private var dialog : ProgressDialog? = null

    companion object {
        val SEND_REPORT_BROADCAST = "send_report_broadcast"
        /**
         * Extra key for the boolean result that senders of SEND_REPORT_BROADCAST must include.
         */
        val SEND_REPORT_STATUS = "send_report_status"

        fun newInstance(entity: Entity): ReportFragment {
            val fragment = ReportFragment()
            val args = Bundle()
            args.putString("mode", entity.entity)
            args.putLong("link", entity.id)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Returns a null view if no inflater is supplied.
        return inflater?.inflate(R.layout.fragment_report, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered per view creation and paired with the unregister in onDestroyView, so a
        // recreated view registers again.
        LocalBroadcastManager.getInstance(activity).registerReceiver(sendReportBroadcastReceiver,
                IntentFilter(ReportFragment.SEND_REPORT_BROADCAST))

        getView()!!.findViewById<ColoredTextView>(R.id.infoTextView).text = ResourceManager.getString(R.string.report_title)
        getView()!!.findViewById<EditText>(R.id.infoEditText).hint = ResourceManager.getString(R.string.report_form_info_hint)
        getView()!!.findViewById<View>(R.id.button).findViewById<ColoredTextView>(R.id.text_send_button).text = ResourceManager.getString(R.string.report_form_send_button)
        getView()!!.findViewById<View>(R.id.button).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                val report = CreateReport()
                report.info = getView()!!.findViewById<EditText>(R.id.infoEditText).text.toString()
                // Missing arguments fall back to an empty mode and link 0.
                report.mode = arguments!!.getString("mode", "")
                report.link = arguments!!.getLong("link", 0L)
                report.user = User.getUserId()
                report.from_person = User.getParticipantId();

                // Connectivity is checked first, so an empty report sent while offline shows the
                // no-connection dialog rather than the empty-field toast.
                if (!Reachability.isConnected()) {
                    showNoConnectionDialog()
                } else if (isEmpty(report)) {
                    showEmptyReportError()
                } else {
                    sendReport(report)
                }
            }

            private fun isEmpty(report: CreateReport): Boolean {
                // Only null or zero-length text counts as empty; whitespace-only text such as "  "
                // is sent.
                return TextUtils.isEmpty(report.info)
            }

            private fun sendReport(report: CreateReport) {
                // Kept in the field so the receiver can close it when the result broadcast
                // arrives.
                dialog = ProgressDialog.show(activity, "", ResourceManager.getString(R.string.report_form_send_loading), true)
                dialog?.show()
                // No result is read here; success or failure arrives later through
                // SEND_REPORT_BROADCAST.
                RequestsManager.createReport(report)
            }

            fun showEmptyReportError() {
                Toast.makeText(activity, ResourceManager.getString(R.string.report_form_error_empty_required_fields), Toast.LENGTH_LONG).show()
            }

            fun showNoConnectionDialog() {
                val builder = AlertDialog.Builder(activity)
                builder.setTitle(ResourceManager.getString(R.string.report_form_error_no_connection_title))
                        .setMessage(ResourceManager.getString(R.string.report_form_error_no_connection))
                        .setCancelable(true)
                        .setNeutralButton(ResourceManager.getString(R.string.report_form_error_ok), { dialog, id -> dialog.dismiss() })
                builder.show()
            }
        })
    }

    /**
     * Shown when the broadcast reports a false status.
     */
    private fun showNotSentError() {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(ResourceManager.getString(R.string.report_form_error_message_not_sent_title))
                .setMessage(ResourceManager.getString(R.string.report_form_error_message_not_sent))
                .setCancelable(true)
                .setNeutralButton(ResourceManager.getString(R.string.report_form_error_ok), { dialog, id -> dialog.dismiss() })
        builder.show()
    }

    // The receiver stays registered while the view exists. A result that arrives while paused is
    // kept and handled on resume.
    override fun onDestroyView() {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(sendReportBroadcastReceiver)
        super.onDestroyView()
    }

    override fun onPause() {
        // Hides the soft keyboard that the info field may have opened before the fragment leaves
        // the foreground.
        KeyboardResources.hideKeyboard(activity)
        super.onPause()
    }

    private val sendReportBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // When keepUntilResumed returns true, the progress dialog and status are left
            // untouched for now.
            if (keepUntilResumed(this, intent)) return
            dialog?.dismiss()
            // A broadcast with no extras throws here. A missing status key reads as false and
            // leads to the not-sent error.
            val status = intent.extras!!.getBoolean(ReportFragment.SEND_REPORT_STATUS)
            if (status) {
                Toast.makeText(activity, ResourceManager.getString(R.string.report_form_sent),
                        Toast.LENGTH_SHORT).show()
                (baseActivity).supportFragmentManager.popBackStack()
            } else {
                showNotSentError()
            }
        }
    }

    override fun getPageName(): String = screenName
}
