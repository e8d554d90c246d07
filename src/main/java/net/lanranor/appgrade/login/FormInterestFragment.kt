/*
 * Collects a registering participant's interest categories and submits the registration. onCreate
 * fills categoriesIds with the interests already stored for the event. onActivityCreated builds
 * one card per login-option super category, with a checkbox row for each of its sub categories.
 * Each checkbox click adds or removes its id in that same list. On save, connect copies the form
 * values from the arguments into a PersonCategory and a User, and doRequest registers broadcast
 * receivers before sending either an edit of the existing participant or a new attendee
 * registration.
 */
package net.lanranor.appgrade.login

import android.content.IntentFilter
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import net.lanranor.AppgradeApplication
import net.lanranor.R
import net.lanranor.contentmanager.RequestParams
import net.lanranor.contentmanager.RestManager
import net.lanranor.contentmanager.callback.post.UserAttendeeCallback
import net.lanranor.contentmanager.callback.put.EditParticipantFormRegisterCallback
import net.lanranor.contentmanager.callback.put.jsonbody.PersonCategory
import net.lanranor.database.AppgradeDatabase
import net.lanranor.model.Category
import net.lanranor.model.User
import net.lanranor.util.ResourceManager
import net.lanranor.views.BorderlessButton
import net.lanranor.views.Toast

open class FormInterestFragment : FormCallbackFragment() {

    private var personId: Long = 0
    /**
     * Filled in by connect and sent as the user's person record; reused if save is tapped again.
     */
    private var person: PersonCategory = PersonCategory()
    private var userId: String = ""
    /**
     * The single selection list shared by onCreate (initial values), the checkbox listener
     * (toggles), the save check and connect, which assigns this same list to person.category.
     */
    private var categoriesIds = ArrayList<Long>()
    /**
     * Sub categories grouped by their parent id; rebuilt by getSubcategories and read only by
     * createParentCategoryRows.
     */
    private var categoriesMap = HashMap<Long, ArrayList<Category>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // newInstance never stores EVENT_SLUG, so fragments it creates take the application's
        // current event slug.
        if (arguments?.containsKey(EVENT_SLUG) == true) {
            mEventSlug = arguments?.getString(EVENT_SLUG)
        } else {
            mEventSlug = AppgradeApplication.getCurrentEventSlug()
        }

        personId = User.getParticipantId(mEventSlug)
        userId = User.getUserId(mEventSlug)

        // The cursor is read to the end and closed here, so categoriesIds already holds the saved
        // interests before any checkbox row is drawn and checked from it.
        val myInterests = AppgradeDatabase.getInstance().retrieveMyInterests(mEventSlug)
        while (myInterests.moveToNext()) {
            categoriesIds.add(myInterests.getLong(myInterests.getColumnIndex("category_id")))
        }
        myInterests.close()
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_form_register_interest, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        view!!.findViewById<TextView>(R.id.interestMessageDescription).text = ResourceManager.getString(R.string.login_form_interest_description, mEventSlug)

        (view!!.findViewById<View>(R.id.saveButton) as BorderlessButton).text = ResourceManager.getString(R.string.login_form_button, mEventSlug)
        view!!.findViewById<BorderlessButton>(R.id.saveButton).setOnClickListener {

            // When this database check returns true, only a toast is shown and nothing is sent.
            val areAllSuperCategoriesNotSelected = AppgradeDatabase.getInstance().hasRequiredLoginOptionSuperCategoriesNotSelected(mEventSlug, categoriesIds)

            if (areAllSuperCategoriesNotSelected) {
                Toast.makeText(activity, ResourceManager.getString(R.string.login_form_interest_empty, mEventSlug), Toast.LENGTH_SHORT).show()
            } else {
                connect()
            }
        }

        // Runs after the view exists, because rows are added into interestCardList of this
        // fragment's view.
        createParentCategoryRows()
    }

    /**
     * Every form value comes from the arguments bundle, so the fragment must be created with those
     * keys, as newInstance does, or the non-null assertions throw.
     */
    private fun connect() {
        person.id = personId
        person.type = "participant"
        person.name = arguments!!.getString(NAME)
        person.email = arguments!!.getString(EMAIL)
        person.phone = arguments!!.getString(PHONE)
        person.info = arguments!!.getString(INFO)
        person.jobTitle = arguments!!.getString(JOB_TITLE)
        person.setIsAvailableForMeeting(1)

        // meta is changed in place and then assigned back to the same person.
        person.meta.apply {
            companyName = arguments!!.getString(COMPANY)
            person.meta = this
        }

        person.category = categoriesIds

        // A fresh User is built on each save; its login name is the email address.
        mUser = User()
        mUser.person = person
        mUser.name = arguments!!.getString(EMAIL)
        mUser.password = arguments!!.getString(PASSWORD)

        // A LinkedIn hyperlink is added only when a non-empty URL was passed; an empty string adds
        // nothing.
        if (!TextUtils.isEmpty(arguments!!.getString(LINKEDIN_URL))) {
            val hyperlinkArrayList = person.hyperlink
            val hyperlink = person.createHyperlink()
            hyperlink.name = ResourceManager.getString(R.string.hyperlink_linkedin_name, mEventSlug)
            hyperlink.icon = ResourceManager.getString(R.string.hyperlink_linkedin_icon, mEventSlug)
            hyperlink.url = arguments!!.getString(LINKEDIN_URL)
            hyperlinkArrayList.add(hyperlink)
        }

        doRequest()
    }

    override fun doRequest() {
        // Both receivers are registered before the request starts, so a result broadcast on either
        // action can be received.
        LocalBroadcastManager.getInstance(activity!!).registerReceiver(mLoginReceiver, IntentFilter("form_login_broadcast"))

        LocalBroadcastManager.getInstance(activity!!).registerReceiver(mRegisterUserFormReceiver, IntentFilter("form_register_broadcast"))

        baseActivity.showProgressDialog(ResourceManager.getString(R.string.login_loading, mEventSlug))

        val client = RestManager.createRalfClient("https://api.events.example/api/v1_1/event/" + mEventSlug, 120)

        val params = RequestParams(client, false)
        params.eventSlug = mEventSlug

        // An app container or a unified login counts as logged in: the existing participant is
        // edited by type and id. Otherwise a new attendee is registered with the user's
        // credentials.
        val isLoggedIn = AppgradeApplication.isAppContainer() || AppgradeApplication.isLoggedInAndIsUnifiedLogin()
        if (isLoggedIn) {
            client.editMyParticipant(
                    mUser.person.type,
                    mUser.person.id,
                    mUser.person,
                    params.source,
                    EditParticipantFormRegisterCallback(params, mUser.person))
        } else {
            // When reached from connect, person has just been assigned, so this is false.
            val isParticipantInactive = mUser.person == null
            client.userAttendee(mUser, isParticipantInactive, params.source, UserAttendeeCallback(params, mUser))
        }
    }

    // Keeps categoriesIds in sync with the checked state of a category row
    inner class OnCheckBoxClickListener constructor(internal var id: Long, category: String) : View.OnClickListener {

        internal var category: String = category

        /**
         * The click is delivered after the checkbox toggles, so isChecked is already the new
         * state. The contains checks keep each id in the list at most once.
         */
        override fun onClick(view: View) {
            val checkBox = view.findViewById<CheckBox>(R.id.checkBox_id)
            if (checkBox.isChecked) {
                if (!categoriesIds.contains(id)) {
                    categoriesIds.add(id)
                }
            } else {
                if (categoriesIds.contains(id)) {
                    categoriesIds.remove(id)
                }
            }
        }
    }

    /**
     * getSubcategories must run first, because each super category looks up its rows in
     * categoriesMap.
     */
    private fun createParentCategoryRows() {
        getSubcategories()

        val loginOptionSuperCategories = AppgradeDatabase.getInstance().retrieveLoginOptionSuperCategories(mEventSlug)
        while (loginOptionSuperCategories.moveToNext()) {
            val superCategoryId = loginOptionSuperCategories.getLong(loginOptionSuperCategories.getColumnIndex("_id"))
            val superCategoryName = loginOptionSuperCategories.getString(loginOptionSuperCategories.getColumnIndex("name"))

            // A super category with no sub categories has no map entry, so no card is added for
            // it.
            val contentList = categoriesMap[superCategoryId]

            // For example, super category 5 whose sub categories 8 and 9 have parent 5 gets one
            // titled card holding two checkbox rows.
            contentList?.let {

                val view = activity!!.layoutInflater.inflate(R.layout.view_category, null)

                val linearLayout = view.findViewById<View>(R.id.linearLayoutTextViews) as LinearLayout
                val titleTextView = view.findViewById<View>(R.id.textViewTitle) as TextView
                titleTextView.text = superCategoryName
                titleTextView.setTextColor(AppgradeApplication.listSectionColor)
                this@FormInterestFragment.view!!.findViewById<LinearLayout>(R.id.interestCardList).addView(view)

                for (category in contentList) {
                    val view = activity!!.layoutInflater.inflate(R.layout.row_category, null)
                    val colorView = view.findViewById<View>(R.id.category_color) as ImageView
                    val idTextView = view.findViewById<View>(R.id.category_id) as TextView
                    val idCheckBox = view.findViewById<View>(R.id.checkBox_id) as CheckBox

                    // The tint is applied only when a color string is present; otherwise the row
                    // keeps the layout's default color.
                    if (!TextUtils.isEmpty(category.color)) {
                        colorView.background.setColorFilter(PorterDuffColorFilter(Color.parseColor(category.color), PorterDuff.Mode.SRC_ATOP))
                    }

                    idTextView.text = category.name

                    // Pre-checks the row when its id was loaded in onCreate or chosen earlier.
                    if (categoriesIds.contains(category.id)) {
                        idCheckBox.isChecked = true
                    } else {
                        idCheckBox.isChecked = false
                    }

                    idCheckBox.setOnClickListener(OnCheckBoxClickListener(category.id, category.name))

                    linearLayout.addView(view)
                }
            }
        }
    }

    private fun getSubcategories() {
        // A fresh map is created on each call, so rebuilding the rows does not duplicate entries.
        categoriesMap = HashMap()

        val loginOptionSubCategories = AppgradeDatabase.getInstance().retrieveLoginOptionSubCategories(mEventSlug)
        while (loginOptionSubCategories.moveToNext()) {

            val category = Category()
            category.id = loginOptionSubCategories.getLong(loginOptionSubCategories.getColumnIndex("_id"))
            category.name = loginOptionSubCategories.getString(loginOptionSubCategories.getColumnIndex("name"))
            category.info = loginOptionSubCategories.getString(loginOptionSubCategories.getColumnIndex("info"))
            category.parent = loginOptionSubCategories.getLong(loginOptionSubCategories.getColumnIndex("parent"))
            category.color = loginOptionSubCategories.getString(loginOptionSubCategories.getColumnIndex("color"))

            // Categories are grouped by parent id; the first child of each parent creates that
            // parent's list.
            var categories: ArrayList<Category>? = categoriesMap[category.parent]

            if (categories == null) {
                categories = ArrayList()
                categoriesMap[category.parent] = categories
            }

            categories.add(category)
        }
    }

    companion object {

        val EVENT_SLUG = "eventSlug"
        val NAME = "name"
        val EMAIL = "email"
        val PHONE = "phone"
        val PASSWORD = "password"
        val INFO = "info"
        val JOB_TITLE = "jobTitle"
        val COMPANY = "company"
        val LINKEDIN_URL = "linkedin_url"

        /**
         * Stores the eight form values under the keys above; connect later reads them back.
         */
        fun newInstance(name: String, email: String, password: String, phone: String, info: String, jobTitle: String, company: String, linkedinUrl: String): FormInterestFragment {
            val fragment = FormInterestFragment()
            fragment.arguments = Bundle()
            fragment.arguments?.putString(NAME, name)
            fragment.arguments?.putString(EMAIL, email)
            fragment.arguments?.putString(PASSWORD, password)
            fragment.arguments?.putString(PHONE, phone)
            fragment.arguments?.putString(INFO, info)
            fragment.arguments?.putString(JOB_TITLE, jobTitle)
            fragment.arguments?.putString(COMPANY, company)
            fragment.arguments?.putString(LINKEDIN_URL, linkedinUrl)

            return fragment
        }
    }
}
