/*
 * Shows a promotional screen with an image, a title, a description and a button. The button's
 * action comes from the collect_interest_redirect setting: it either opens a contact form dialog
 * or opens a configured site in a web view. The form is pre-filled from the stored profile when
 * the user is logged in. Submitting it requires a connection and all five fields, then sends a
 * CreateLead through RequestsManager. The result arrives in organizationLeadBroadcastReceiver,
 * which is registered for the view's lifetime, closes the progress dialog and closes the form on
 * success.
 */
package net.lanranor.appgrade.lead

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.ActionBar
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import java.util.Calendar
import java.util.Locale
import net.lanranor.R
import net.lanranor.appgrade.webview.WebViewFragment
import net.lanranor.contentmanager.RequestsManager
import net.lanranor.contentmanager.callback.post.jsonbody.CreateLead
import net.lanranor.framework.app.ContentFragment
import net.lanranor.framework.app.analytics.Analytics
import net.lanranor.model.Person
import net.lanranor.model.User
import net.lanranor.util.ImageViewUtils
import net.lanranor.util.Placeholder
import net.lanranor.util.Reachability
import net.lanranor.util.ResourceManager
import net.lanranor.views.BorderlessButton
import net.lanranor.views.ColoredTextView
import net.lanranor.views.Toast

/**
 * [Fragment] subclass
 */

class LeadBuyFeatureFragment : ContentFragment() {

    /**
     * Holds the form dialog so that the cancel button and the broadcast receiver can close it. It
     * is null until the form is first shown and is replaced each time the form opens.
     */
    private var alertDialog: AlertDialog? = null

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater?.inflate(R.layout.fragment_lead_buy_feature, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered here and unregistered in onDestroyView, so each register call is matched by
        // exactly one unregister.
        LocalBroadcastManager.getInstance(activity!!).registerReceiver(organizationLeadBroadcastReceiver, IntentFilter(ORGANIZATION_LEAD_BROADCAST))

        baseActivity.configureActionBar(ResourceManager.getString(R.string.lead_retrieved_title))

        // Image
        val imageUri = ResourceManager.getString("collect_interest_view_image")
        // Shows a thumbnail placeholder while the image loads and when loading fails, and the
        // built-in banner when the configured URI is empty. The image is cached in memory and on
        // disk.
        val options = DisplayImageOptions.Builder()
                .showImageOnFail(Placeholder.emptyThumbnailImage())
                .showImageOnLoading(Placeholder.emptyThumbnailImage())
                .showImageForEmptyUri(R.drawable.banner_leads)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build()
        ImageLoader.getInstance().displayImage(imageUri, this.view!!.findViewById<ImageView>(R.id.buyFeatureImage), options)

        // Title
        this.view!!.findViewById<ColoredTextView>(R.id.buyFeatureTitle).text = ResourceManager.getString(R.string.collect_interest_view_title)

        // Description
        this.view!!.findViewById<TextView>(R.id.buyFeatureDescription).text = ResourceManager.getString(R.string.collect_interest_view_description)

        // Button
        this.view!!.findViewById<BorderlessButton>(R.id.buyFeatureButton).text = ResourceManager.getString(R.string.collect_interest_view_button)
        this.view!!.findViewById<BorderlessButton>(R.id.buyFeatureButton).setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                // The analytics event is sent before the branch, so it is recorded even when the
                // redirect setting matches neither case.
                Analytics.sendEvent("lead", "Click", "collectInterestClick")

                // "email" opens the form dialog and "site" opens the web view. Any other value,
                // including a missing setting, does nothing further.
                when (ResourceManager.getString("collect_interest_redirect")) {
                    CONFIG_EMAIL -> showBuyFeatureDialog()
                    CONFIG_SITE -> {
                        baseActivity.switchContent(WebViewFragment.newInstance(ResourceManager.getString("collect_interest_site"), ""))

                        val actionBar: ActionBar? = baseActivity.supportActionBar
                        // The web view replaces this content, and the up arrow is shown so the
                        // user can navigate back from it.
                        actionBar?.setDisplayHomeAsUpEnabled(true)
                    }
                }
            }
        })

        // Update proportion
        val image = view.findViewById<ImageView>(R.id.buyFeatureImage)
        // The constants give a height-to-width ratio of 510 / 960 ≈ 0.53. Note that the height is
        // passed before the width.
        ImageViewUtils.applyProportion(image, context!!, IMAGE_SIZE_HEIGHT, IMAGE_SITE_WIDTH)
    }

    // Creates Lead Dialog Form
    private fun showBuyFeatureDialog() {
        val dialogBuilder = AlertDialog.Builder(activity!!)
        val layoutInflater = activity!!.layoutInflater
        val dialogView = layoutInflater.inflate(R.layout.dialog_lead_buy_feature, null)

        val nameEditText = dialogView.findViewById<EditText>(R.id.nameEditText)
        val emailEditText = dialogView.findViewById<EditText>(R.id.emailEditText)
        val phoneEditText = dialogView.findViewById<EditText>(R.id.phoneEditText)
        val companyEditText = dialogView.findViewById<EditText>(R.id.companyEditText)
        val jobEditText = dialogView.findViewById<EditText>(R.id.jobEditText)

        dialogView.findViewById<TextView>(R.id.titleTextView).text = ResourceManager.getString(R.string.collect_interest_form_title)
        dialogView.findViewById<TextView>(R.id.descriptionTextView).text = ResourceManager.getString(R.string.collect_interest_form_description)
        dialogView.findViewById<TextView>(R.id.nameTextView).text = ResourceManager.getString(R.string.collect_interest_form_name)
        dialogView.findViewById<TextView>(R.id.emailTextView).text = ResourceManager.getString(R.string.collect_interest_form_email)
        dialogView.findViewById<TextView>(R.id.phoneTextView).text = ResourceManager.getString(R.string.collect_interest_form_phone)
        dialogView.findViewById<TextView>(R.id.companyTextView).text = ResourceManager.getString(R.string.collect_interest_form_company)
        dialogView.findViewById<TextView>(R.id.jobTextView).text = ResourceManager.getString(R.string.collect_interest_form_job)

        nameEditText.hint = ResourceManager.getString(R.string.collect_interest_form_name_hint)
        emailEditText.hint = ResourceManager.getString(R.string.collect_interest_form_email_hint)
        phoneEditText.hint = ResourceManager.getString(R.string.collect_interest_form_phone_hint)
        companyEditText.hint = ResourceManager.getString(R.string.collect_interest_form_company_hint)
        jobEditText.hint = ResourceManager.getString(R.string.collect_interest_form_job_hint)

        dialogView.findViewById<TextView>(R.id.cancelButton).text = ResourceManager.getString(R.string.collect_interest_form_cancel)
        dialogView.findViewById<TextView>(R.id.confirmButton).text = ResourceManager.getString(R.string.collect_interest_form_confirm)

        // When the user is not logged in, the fields start empty and show only their hints.
        if (User.isLoggedIn()) {
            val person = Person.retrieveMyData()

            nameEditText.setText(person.name)
            emailEditText.setText(person.mail)
            phoneEditText.setText(person.phone)
            companyEditText.setText(person.companyName)
            jobEditText.setText(person.jobTitle)
        }

        dialogView.findViewById<TextView>(R.id.cancelButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                alertDialog?.dismiss()
            }
        })

        dialogView.findViewById<TextView>(R.id.confirmButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Check if device is connected
                if (!Reachability.isConnected()) {
                    Toast.makeText(baseActivity, ResourceManager.getString(R.string.no_connection_message), Toast.LENGTH_SHORT).show()
                    return
                }

                // isEmpty counts a field holding only spaces as filled. All five fields must be
                // non-empty before anything is sent.
                val isNameEmpty = nameEditText.text.isEmpty()
                val isEmailEmpty = emailEditText.text.isEmpty()
                val isPhoneEmpty = phoneEditText.text.isEmpty()
                val isCompanyEmpty = companyEditText.text.isEmpty()
                val isJobEmpty = jobEditText.text.isEmpty()

                if (!isNameEmpty && !isEmailEmpty && !isPhoneEmpty && !isCompanyEmpty && !isJobEmpty) {
                    // This stays up until organizationLeadBroadcastReceiver dismisses it.
                    baseActivity.showProgressDialog(ResourceManager.getString(R.string.collect_interest_form_send_loading))

                    val createLead = CreateLead()
                    createLead.name = nameEditText.text.toString()
                    createLead.email = emailEditText.text.toString()
                    createLead.phone = phoneEditText.text.toString()
                    createLead.company_name = companyEditText.text.toString()
                    createLead.job_title = jobEditText.text.toString()
                    // Dividing by 1000 turns milliseconds into whole seconds; for example,
                    // 1,500,000,000,500 ms becomes 1,500,000,000.
                    createLead.pub_date = Calendar.getInstance(Locale.getDefault()).timeInMillis / 1000

                    RequestsManager.createOrganizationLead(createLead)
                } else {
                    Toast.makeText(baseActivity, ResourceManager.getString(R.string.collect_interest_form_empty), Toast.LENGTH_SHORT).show()
                }
            }
        })

        dialogBuilder.setView(dialogView)

        // show() both displays the dialog and returns it. Keeping the result is what lets the
        // cancel listener and the receiver dismiss it later.
        alertDialog = dialogBuilder.show()
    }

    private val organizationLeadBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The progress dialog is dismissed first, whatever the outcome.
            baseActivity.dismissProgressDialog()

            // A missing "success" extra counts as a failure. On failure the form stays open with
            // its entries, so the user can resend.
            if (intent.getBooleanExtra("success", false)) {
                Toast.makeText(activity, ResourceManager.getString(R.string.collect_interest_form_send_success), Toast.LENGTH_LONG).show()

                alertDialog?.dismiss()
            } else {
                Toast.makeText(activity, ResourceManager.getString(R.string.collect_interest_form_send_error), Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun onDestroyView() {

        // Registered from view creation to its destruction, so a reply that arrives while the
        // fragment is paused still closes the progress dialog.
        LocalBroadcastManager.getInstance(activity!!).unregisterReceiver(organizationLeadBroadcastReceiver)

        super.onDestroyView()
    }

    companion object {

        /**
         * This action name is public, unlike the other constants, and the same value is used to
         * register the receiver.
         */
        val ORGANIZATION_LEAD_BROADCAST = "organization_lead_broadcast"
        /**
         * These are compared with the collect_interest_redirect setting to choose what the button
         * does.
         */
        private val CONFIG_EMAIL = "email"
        private val CONFIG_SITE = "site"

        // Image Viewer Properties
        private val IMAGE_SITE_WIDTH = 960.0f
        private val IMAGE_SIZE_HEIGHT = 510.0f
    }
}
