/*
 * Lets a participant pick interest categories for one event and submits the choice. onCreate works
 * out the event slug and seeds categoriesIds with the interests already stored in the database.
 * onActivityCreated builds one titled section per parent category, with a checkbox row for each
 * sub-category. Checkbox clicks keep categoriesIds matching what is ticked. The save button checks
 * the selection against the database before connect and doRequest send it with
 * EditMyInterestCallback.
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
import net.lanranor.contentmanager.callback.put.EditMyInterestCallback
import net.lanranor.contentmanager.callback.put.jsonbody.PersonBody
import net.lanranor.contentmanager.callback.put.jsonbody.PersonCategory
import net.lanranor.database.AppgradeDatabase
import net.lanranor.model.Category
import net.lanranor.model.User
import net.lanranor.util.ResourceManager
import net.lanranor.views.BorderlessButton
import net.lanranor.views.Toast

open class FormEditInterestFragment : FormCallbackFragment() {

    private var personId: Long = 0
    private var person = PersonCategory()
    private var userId = ""
    /**
     * Shared selection state: seeded in onCreate, changed by the checkbox listeners, checked by
     * the save button and sent as person.category.
     */
    private var categoriesIds = ArrayList<Long>()
    /**
     * Maps a parent category id to its sub-categories. getSubcategories replaces the whole map
     * each time it runs.
     */
    private var categoriesMap = HashMap<Long, ArrayList<Category>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Setup form
        val bundle = arguments
        // newInstance leaves out the bundle when the slug is empty, so that case falls back to the
        // current event slug.
        mEventSlug = if (bundle != null && bundle.containsKey(EVENT_SLUG)) {
            bundle.getString(EVENT_SLUG)
        } else {
            AppgradeApplication.getCurrentEventSlug()
        }
        personId = User.getParticipantId(mEventSlug)
        userId = User.getUserId(mEventSlug)
        val interests = AppgradeDatabase.getInstance().retrieveMyInterests(mEventSlug)
        // Each cursor row adds its category_id. Duplicate rows would be kept in the list.
        while (interests.moveToNext()) {
            val id = interests.getLong(interests.getColumnIndex("category_id"))

            categoriesIds.add(id)
        }
        interests.close()
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        baseActivity.configureActionBar(ResourceManager.getString(R.string.login_form_interest_title, mEventSlug))
        return inflater?.inflate(R.layout.fragment_form_register_interest, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        view
                .findViewById<TextView>(R.id.interestMessageDescription).text = ResourceManager.getString(R.string.login_form_interest_description, mEventSlug)
        view
                .findViewById<BorderlessButton>(R.id.saveButton).text = ResourceManager.getString(R.string.login_form_interest_save, mEventSlug)

        view
                .findViewById<BorderlessButton>(R.id.saveButton).setOnClickListener {
                    val database = AppgradeDatabase.getInstance()
                    // The request is sent only when no required super category is left unselected.
                    // Otherwise a toast appears and the selection stays as it is.
                    if (database.hasRequiredLoginOptionSuperCategoriesNotSelected(mEventSlug, categoriesIds)) {
                        Toast.makeText(activity, ResourceManager.getString(R.string.login_form_interest_empty, mEventSlug), Toast.LENGTH_SHORT).show()
                    } else {
                        connect()
                    }
                }

        createParentCategoryRows()
    }

    private fun connect() {
        // mUser gets a fresh, empty PersonBody. The data actually sent comes from person.
        mUser = User()
        mUser.person = PersonBody()
        person.id = personId
        person.type = "participant"
        // This assigns the same list object, not a copy, so any later checkbox change also shows
        // up in person.category.
        person.category = categoriesIds
        doRequest()
    }

    override fun doRequest() {
        // The receiver is registered before the request goes out, and it is registered again on
        // every call to doRequest.
        LocalBroadcastManager.getInstance(activity).registerReceiver(mLoginReceiver, IntentFilter("form_login_broadcast"))

        baseActivity.showProgressDialog(ResourceManager.getString(R.string.login_loading, mEventSlug))

        val clientRequest = RestManager.createRalfClient("https://api.service.example/api/v1_1/event/" + mEventSlug, 120)
        val requestParams = RequestParams(clientRequest, false)
        requestParams.eventSlug = mEventSlug

        /* Request body with the participant's selected categories */
        val bodyList = ArrayList<PersonCategory>()
        // The body is a list holding only this participant. person.type is passed both as the call
        // argument and inside the body.
        bodyList.add(person)

        requestParams.request.editMyInterest(person.type, bodyList, requestParams.source, EditMyInterestCallback(requestParams, person))
    }

    private fun createParentCategoryRows() {
        // This must run first, because the loop below looks up each parent in categoriesMap.
        getSubcategories()
        val database = AppgradeDatabase.getInstance()
        val parentCategories = database.retrieveLoginOptionSuperCategories(mEventSlug)
        while (parentCategories.moveToNext()) {
            val id = parentCategories.getLong(parentCategories.getColumnIndex("_id"))
            val name = parentCategories.getString(parentCategories.getColumnIndex("name"))
            val categoriesList = categoriesMap[id]
            // A parent with no sub-categories gets no section. For example, parent 5 with children
            // 11 and 12 gives one title and two checkbox rows, while a parent with no children
            // adds nothing.
            if (categoriesList != null) {
                val viewCategory = activity.layoutInflater.inflate(R.layout.view_category, null)
                val layout = viewCategory.findViewById<LinearLayout>(R.id.linearLayoutTextViews)
                val textViewTitle = viewCategory.findViewById<TextView>(R.id.textViewTitle)
                textViewTitle.text = name
                textViewTitle.setTextColor(AppgradeApplication.listSectionColor)
                // The section is attached to interestCardList first, and its rows are then
                // appended to its inner linearLayoutTextViews.
                view.findViewById<LinearLayout>(R.id.interestCardList).addView(viewCategory)
                val selectorIterator = categoriesList.iterator()
                while (selectorIterator.hasNext()) {
                    val selector = selectorIterator.next()
                    val view = activity.layoutInflater.inflate(R.layout.row_category, null)
                    val categoryImageView = view.findViewById<ImageView>(R.id.category_color)
                    val textView = view.findViewById<TextView>(R.id.category_id)
                    val checkBox = view.findViewById<CheckBox>(R.id.checkBox_id)
                    // The colour filter is applied only when the category has a colour string.
                    // Otherwise the row keeps its default background.
                    if (!TextUtils.isEmpty(selector.color)) {
                        categoryImageView.background.setColorFilter(PorterDuffColorFilter(Color.parseColor(selector.color), PorterDuff.Mode.SRC_ATOP))
                    }
                    textView.text = selector.name
                    // Ticks are set from categoriesIds, so interests loaded in onCreate show up
                    // already checked.
                    checkBox.isChecked = categoriesIds.contains(selector.id)
                    checkBox.setOnClickListener(OnCheckBoxClickListener(selector.id, selector.name))
                    layout.addView(view)
                }
            }
        }
    }

    private fun getSubcategories() {
        categoriesMap = HashMap()
        val subCategories = AppgradeDatabase.getInstance().retrieveLoginOptionSubCategories(mEventSlug)
        while (subCategories.moveToNext()) {
            val category = Category()
            category.id = subCategories.getLong(subCategories.getColumnIndex("_id"))
            category.name = subCategories.getString(subCategories.getColumnIndex("name"))
            category.info = subCategories.getString(subCategories.getColumnIndex("info"))
            category.parent = subCategories.getLong(subCategories.getColumnIndex("parent"))
            category.color = subCategories.getString(subCategories.getColumnIndex("color"))
            // Groups sub-categories by parent id. Rows with parents 5, 5 and 7 give {5: [a, b], 7:
            // [c]}, with the order kept as read.
            var categoryList: ArrayList<Category>? = categoriesMap[category.parent]
            if (categoryList == null) {
                categoryList = ArrayList()
                categoriesMap[category.parent!!] = categoryList
            }
            categoryList.add(category)
        }
    }

    // Keeps categoriesIds in sync with the checkbox state
    inner class OnCheckBoxClickListener(internal var id: Long, internal var category: String) : View.OnClickListener {
        override fun onClick(view: View) {
            // The listener is attached to the checkbox itself, so this lookup finds that same
            // view. Its isChecked already holds the new state when onClick runs.
            val checkBox = view.findViewById<CheckBox>(R.id.checkBox_id)
            if (checkBox.isChecked) {
                // The contains checks keep each id at most once. Ticking 11 twice still adds it
                // only once, and unticking removes it.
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

    companion object {
        /**
         * The same key is used to write the argument in newInstance and to read it in onCreate.
         */
        val EVENT_SLUG = "eventSlug"
        fun newInstance(eventSlug: String): FormEditInterestFragment {
            val fragment = FormEditInterestFragment()
            // An empty slug leaves arguments unset, so onCreate falls back to the current event.
            if (!TextUtils.isEmpty(eventSlug)) {
                val bundle = Bundle()
                bundle.putString(EVENT_SLUG, eventSlug)
                fragment.arguments = bundle
            }
            return fragment
        }
    }
}
