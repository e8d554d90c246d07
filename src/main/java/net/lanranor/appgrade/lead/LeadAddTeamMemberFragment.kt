/*
 * Lets a lead-team member add another person to their team by email. When the button is clicked,
 * the person is looked up in the local database by the typed address and the result is held in
 * createPerson. The fragment then checks for a connection, a valid address and that the person has
 * no team yet. If all pass, it sets the current user's team on the person and sends the
 * create-or-update request. The reply arrives through createTeamMemberReceiver, which closes the
 * progress dialog and either leaves the screen or shows an error dialog.
 */
package net.lanranor.appgrade.lead

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import net.lanranor.AppgradeApplication
import net.lanranor.R
import net.lanranor.appgrade.login.FormCallbackFragment
import net.lanranor.contentmanager.RequestsManager
import net.lanranor.contentmanager.callback.post.jsonbody.NewPerson
import net.lanranor.database.AppgradeDatabase
import net.lanranor.model.User
import net.lanranor.util.EmailValidator
import net.lanranor.util.KeyboardResources
import net.lanranor.util.Reachability
import net.lanranor.util.ResourceManager
import net.lanranor.views.BorderlessButton
import net.lanranor.views.Toast

/**
 * [Fragment] subclass with the form to add a member to the lead team.
 */

class LeadAddTeamMemberFragment : FormCallbackFragment() {

    /**
     * The person being sent. It is refilled from the database lookup on each click, or replaced by
     * a fresh NewPerson when no row matches, and saveMember completes it before it goes to
     * RequestsManager.
     */
    var createPerson: NewPerson = NewPerson()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        baseActivity.configureActionBar(ResourceManager.getString(R.string.lead_member_form_title))
        mEventSlug = AppgradeApplication.getCurrentEventSlug()

        // Registered in onCreate and removed in onDestroy, so a server reply that arrives while the
        // fragment is paused is still delivered and the progress dialog is closed.
        LocalBroadcastManager.getInstance(context!!).registerReceiver(createTeamMemberReceiver, IntentFilter("PERSON_POST_BROADCAST"))
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_lead_add_team_member, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        initialize()
        // Runs after onCreateView, so the view exists for the findViewById calls in initialize and
        // onEmailInputChange.
        KeyboardResources.showKeyboard(activity)
        // Attached after initialize has disabled the button, so the watcher is what re-enables it
        // once the field holds text.
        onEmailInputChange()
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(context!!).unregisterReceiver(createTeamMemberReceiver)

        super.onDestroy()
    }

    override fun onStop() {
        super.onStop()

        // Pairs with the showKeyboard call in onActivityCreated, so the keyboard does not stay up
        // after the screen is left.
        KeyboardResources.hideKeyboard(activity)
    }

    private fun initialize() {
        view!!.findViewById<LinearLayout>(R.id.overlaid).setBackgroundColor(AppgradeApplication.mainColor)
        view!!.findViewById<TextView>(R.id.leadMemberMessageDescription).text = ResourceManager.getString(R.string.lead_member_form_description)
        view!!.findViewById<TextView>(R.id.leadFormEmailTitle).text = ResourceManager.getString(R.string.lead_email)
        view!!.findViewById<EditText>(R.id.leadFormEmail).hint = ResourceManager.getString(R.string.lead_member_form_email_hint)
        view!!.findViewById<EditText>(R.id.leadFormEmail).requestFocus()
        view!!.findViewById<BorderlessButton>(R.id.leadAddMemberButton).text = ResourceManager.getString(R.string.lead_member_form_add_button)
        view!!.findViewById<BorderlessButton>(R.id.leadAddMemberButton).isEnabled = false

        view!!.findViewById<BorderlessButton>(R.id.leadAddMemberButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Every error branch below goes through showErrorMessageDialog, which dismisses
                // this dialog. On the request path it stays up until the receiver runs.
                baseActivity.showProgressDialog(ResourceManager.getString(R.string.lead_member_invitation_loading))

                // Must come before addLeadMember, whose team check reads the createPerson this
                // lookup fills.
                retrievePersonByEmail()
                addLeadMember()
            }
        })
    }

    private fun retrievePersonByEmail() {
        // The match uses the field's exact text, so the same address typed with different case or
        // spacing may find no row.
        val cursor = AppgradeDatabase.getInstance().retrievePersonByEmail(view!!.findViewById<EditText>(R.id.leadFormEmail).text.toString())

        if (cursor.moveToFirst()) { // move the cursor to the first item
            createPerson.id = cursor.getInt(cursor.getColumnIndex("_id"))
            createPerson.team = cursor.getInt(cursor.getColumnIndex("team"))
            createPerson.email = view!!.findViewById<EditText>(R.id.leadFormEmail).text.toString()
            createPerson.type = cursor.getString(cursor.getColumnIndex("type"))
        } else { // person does not exist yet
            // Resetting here stops a match from an earlier click from being reused for a different
            // address.
            createPerson = NewPerson()
        }
    }

    private fun addLeadMember() {
        // The checks run in a fixed order: connection, then an empty or malformed address, then
        // team membership. For example, an empty field while offline reports NoConnection.
        if (!Reachability.isConnected()) {
            showErrorMessageDialog(ErrorType.NoConnection)
        } else if (TextUtils.isEmpty(view!!.findViewById<EditText>(R.id.leadFormEmail).text) || EmailValidator.isInvalid(view!!.findViewById<EditText>(R.id.leadFormEmail).text)) {
            showErrorMessageDialog(ErrorType.IncorrectMail)
        } else if (createPerson.team > 0) { // Person already belongs to a team
            showErrorMessageDialog(ErrorType.NotPossibleToAddTeamMember)
        } else {
            KeyboardResources.hideKeyboard(activity)
            saveMember()
        }
    }

    private fun saveMember() {
        // An id of 0 means no stored row was found, so email and type are filled in here. A found
        // person keeps the stored email and type, and only the team is replaced.
        if (createPerson.id == 0) { // Is new member
            createPerson.team = User.getTeamId().toInt()
            createPerson.email = view!!.findViewById<EditText>(R.id.leadFormEmail).text.toString()
            createPerson.type = "registered"
        } else {
            createPerson.team = User.getTeamId().toInt()
        }

        // Creates/Update new member
        RequestsManager.createOrUpdatePerson(createPerson)
    }

    private val createTeamMemberReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A reply that arrives while the fragment is paused is handled when it resumes.
            if (keepUntilResumed(this, intent)) return
            baseActivity.dismissProgressDialog()

            // A missing "success" extra defaults to false and is treated as a failure. On success
            // the back stack is popped, which leaves this form.
            if (intent?.getBooleanExtra("success", false) as Boolean) {
                Toast.makeText(this@LeadAddTeamMemberFragment.context, ResourceManager.getString(R.string.lead_member_invitation_success), Toast.LENGTH_SHORT).show()

                baseActivity.supportFragmentManager.popBackStack()
            } else {
                showErrorMessageDialog(ErrorType.NotPossibleToAddTeamMember)
            }
        }
    }

    private fun onEmailInputChange() {
        view!!.findViewById<EditText>(R.id.leadFormEmail).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // This only checks that the field is non-empty. The address format is checked on
                // click, in addLeadMember.
                view!!.findViewById<BorderlessButton>(R.id.leadAddMemberButton).isEnabled = !TextUtils.isEmpty(view!!.findViewById<EditText>(R.id.leadFormEmail).text)
            }

            override fun afterTextChanged(s: Editable) {

            }
        })
    }

    // All possible errors and their respective dialogs
    private fun showErrorMessageDialog(type: ErrorType) {
        // Only NoConnection sets a title, so the other two dialogs show a message alone.
        var title: String = ""
        var message: String = ""

        // Dismissing here closes the progress dialog on every error path, including the checks
        // that fail before any request is sent.
        baseActivity.dismissProgressDialog()

        when (type) {
            ErrorType.NotPossibleToAddTeamMember -> {
                message = ResourceManager.getString(R.string.lead_member_not_possible_add_member)
            }
            ErrorType.IncorrectMail -> {
                message = ResourceManager.getString(R.string.login_error_incorrect_mail)
            }
            ErrorType.NoConnection -> {
                title = ResourceManager.getString(R.string.lead_member_no_connection_title)
                message = ResourceManager.getString(R.string.lead_member_no_connection_description)
            }
        }

        AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setNeutralButton(android.R.string.yes, null)
                .show()
    }

    enum class ErrorType {
        NotPossibleToAddTeamMember, IncorrectMail, NoConnection
    }
}
