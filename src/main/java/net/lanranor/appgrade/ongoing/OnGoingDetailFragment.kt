/*
 * Shows the detail screen for one ongoing item, which is loaded by id and event slug. The view is
 * built from a header plus cards for visitation, links, about, persons and, once the start has
 * passed, a review card. onCreate must run before anything else reads onGoing. rsvpCell exists
 * only when RSVP is enabled, and both the broadcast receiver and the confirmation dialog write the
 * shown count into it. The receiver is registered on resume and unregistered on stop, and the
 * options menu toggles the favorite or opens a share chooser with a text summary. An RSVP tap is
 * checked against a closing-time rule and a schedule conflict before a yes/no dialog saves the
 * bookmark and adjusts the local count.
 */
package net.lanranor.appgrade.ongoing

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import net.lanranor.AppgradeApplication
import net.lanranor.R
import net.lanranor.contentmanager.RequestsManager
import net.lanranor.database.AppgradeDatabase
import net.lanranor.framework.app.analytics.Analytics
import net.lanranor.model.Entity
import net.lanranor.model.OnGoing
import net.lanranor.util.DateFormatter
import net.lanranor.util.DetailFragment
import net.lanranor.util.ResourceManager
import net.lanranor.views.Toast

class OnGoingDetailFragment : DetailFragment() {
    /**
     * Assigned in onCreate; every other member reads it, so touching it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var onGoing: OnGoing
    /**
     * Assigned only by addRSVPView, which runs only when isRSVPEnable is true; its textViewContent
     * child is where the RSVP count text is rewritten.
     */
    private lateinit var rsvpCell : View

    companion object {
        /**
         * The argument keys here must match the ones read back in onCreate.
         */
        fun newInstance(objectId: Long, eventSlug:String): OnGoingDetailFragment {
            val fragment = OnGoingDetailFragment()
            val args = Bundle()
            args.putLong("objectId", objectId)
            args.putString("eventSlug", eventSlug)
            fragment.arguments = args

            return fragment
        }
    }

    override fun getPageName(): String {
        return mScreenName
    }

    override fun getEntity() : Entity{
        return onGoing
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val objectId = arguments.getLong("objectId")
        val eventSlug = arguments.getString("eventSlug")
        onGoing = OnGoing.retrieveData(objectId, eventSlug)

        // Upper-cases only the first character, so type "talk" gives "Talk"; an empty type would
        // throw at index 0.
        mModuleType = (onGoing.type[0].uppercaseChar()).toString() + onGoing.type.substring(1)
        // With type "talk" and name "Intro" this yields "Talk Detail - Intro", which getPageName
        // returns and the alarm listener receives.
        mScreenName = mModuleType + " Detail - " + onGoing.name
        mEntity = onGoing
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mInflater = inflater

        val view = inflater!!.inflate(R.layout.fragment_entity_detail, container, false)

        // Header background
        view.findViewById<View>(R.id.header_background).setBackgroundColor(AppgradeApplication.mainColor)

        mLinearLayoutInformation = view.findViewById<View>(R.id.linearLayoutInformation) as LinearLayout

        // The title resource key is derived from the type, so type "talk" looks up "talk_detail".
        baseActivity.configureActionBar(ResourceManager.getString(onGoing.type + "_detail"))
        setHasOptionsMenu(true)

        // The call order below fixes the order in which cards appear in mLinearLayoutInformation.
        configHeader(view)
        addVisitationCard()
        addHyperlinksCard()
        addAboutCard(onGoing.info)
        addPersonsCard()

        //Verificando se o evento já ACONTECEU, caso verdadeiro o review é apresentado
        val now = Date()
        // startDate is treated as epoch milliseconds.
        val startDate = Date(onGoing.startDate)
        // Checked only when the view is created, so a screen left open past the start does not
        // gain the review card until it is rebuilt.
        if (now.after(startDate)) {
            addReviewCard(onGoing)
        }

        return view
    }

    override fun onResume() {
        super.onResume()

        LocalBroadcastManager.getInstance(activity).registerReceiver(rsvpCountReceiver, IntentFilter("bookmark_count"))

        // The server count is asked for once the receiver listens, so its answer cannot arrive
        // first; it comes back through the "bookmark_count" broadcast.
        if (onGoing.isRSVPEnable) {
            RequestsManager.getBookmarkCount(onGoing, 0)
        }
    }

    override fun onStop() {
        // Pairs with the registration in onResume so the receiver does not outlive the visible
        // screen.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(rsvpCountReceiver)

        super.onStop()
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        if (inflater != null) {
            inflater.inflate(R.menu.fragment_entity_ongoing_detail, menu)
        }

        // The star's checked state and icon both come from the "favorite" bookmark entry.
        val isFavorite = getBooleanFavorite(onGoing.bookmarks["favorite"])
        menu?.findItem(R.id.menu_favorite)?.isChecked = isFavorite
        menu?.findItem(R.id.menu_favorite)?.setIcon(getStar(isFavorite))
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item!!.itemId) {
            R.id.menu_favorite -> {
                saveFavorite(item, onGoing)
            }

            R.id.menu_share -> {
                showShareDialog()
            }
        }

        // Handled items still fall through to super, so the return value is whatever the base
        // class gives.
        return super.onOptionsItemSelected(item)
    }

    private fun addHyperlinksCard() {
        addHyperlinksCard(onGoing.hyperlinks)
    }

    private fun addPersonsCard() {
        addTypedListCard(onGoing.persons)
    }

    private fun configHeader(view: View) {
        val title = view.findViewById<View>(R.id.textViewTitle) as TextView
        title.text = onGoing.name

        val subtitle = view.findViewById<View>(R.id.textViewSubtitle) as TextView
        // Only the first category's name is shown; with no categories the subtitle is removed from
        // layout.
        if (onGoing.category == null || onGoing.category.isEmpty()) {
            subtitle.visibility = View.GONE
        } else {
            subtitle.text = onGoing.category[0].name
        }
    }

    private fun addVisitationCard() {
        val layout = addCard(ResourceManager.getString(R.string.section_ongoing_visitation))

        addAlarmView(layout, onGoing.startDate, onGoing.endDate, onGoing.alarm, AlarmOnClickListener(activity, onGoing, mScreenName))

        addCompanyView(layout, onGoing.company?.name, onGoing.company?.id!!, onGoing.company?.photo)

        addFloorplanView(layout, ResourceManager.getString(R.string.detail_title_local), onGoing.placeName, onGoing.place)


        if(onGoing.isQuestionEnable) {
            val questionCount = onGoing.questionCount
            val questionResourceString: Int
            // Only exactly 1 selects the singular string; 0 and 2 both take the plural one.
            if (questionCount == 1) {
                questionResourceString = R.string.quantity_question_singular
            } else {
                questionResourceString = R.string.quantity_question_plural
            }

            val title = ResourceManager.getString(R.string.question_detail_title)
            // Both quantity strings must hold an integer placeholder, since the count is formatted
            // into them.
            val subtitle = String.format(ResourceManager.getString(questionResourceString), questionCount)

            addQuestionView(layout, title, subtitle, onGoing.id, onGoing)
        }

        if(onGoing.isRSVPEnable) {
            val rsvpCount = onGoing.rsvpCount
            val rsvpResourceString: Int
            if (rsvpCount == 1) {
                rsvpResourceString = R.string.quantity_rsvp_singular
            } else {
                rsvpResourceString = R.string.quantity_rsvp_plural
            }

            val title = ResourceManager.getString(R.string.rsvp_description)
            val subtitle = String.format(ResourceManager.getString(rsvpResourceString), rsvpCount)

            addRSVPView(layout, title, subtitle)
        }
    }

    /**
     * Accepts a count only when both entity_id and entity match this item, so broadcasts about
     * other items leave the screen unchanged; missing extras make the !! throw.
     */
    private val rsvpCountReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val extras = intent.extras!!
            val rsvpCount = extras.getInt("rsvp_count")
            val entityId = extras.getLong("entity_id")

            if (onGoing.id == entityId && onGoing.entity == extras.getString("entity")) {
                // Kept as the count that a confirmation or cancellation adjusts.
                onGoing.rsvpCount = rsvpCount
                val rsvpResourceString: Int
                if (rsvpCount == 1) {
                    rsvpResourceString = R.string.quantity_rsvp_singular
                } else {
                    rsvpResourceString = R.string.quantity_rsvp_plural
                }

                val textView = rsvpCell.findViewById<View>(R.id.textViewContent) as TextView
                textView.text = String.format(ResourceManager.getString(rsvpResourceString), rsvpCount)
            }
        }
    }

    private fun showShareDialog() {
        val share = Intent()
        share.action = Intent.ACTION_SEND
        share.type = "text/plain"
        share.putExtra(Intent.EXTRA_SUBJECT, ResourceManager.getString(onGoing.type + "_detail") + " - " + ResourceManager.getString(R.string.app_name))

        // Date and time patterns come from app resources and use the device's default locale.
        val dateFormat = SimpleDateFormat(ResourceManager.getString(R.string.date_format), Locale.getDefault())
        val hourFormat = SimpleDateFormat(ResourceManager.getString(R.string.time_format), Locale.getDefault())
        // The formatted start hour goes through DateFormatter.correctTime before it is placed in
        // the text.
        val correctedHour = DateFormatter.correctTime(hourFormat.format(onGoing.startDate))

        // Builds "name - date, time. ", then appends "info. " and finally the place name, each
        // only when non-empty.
        var content = onGoing.name + " - " + dateFormat.format(onGoing.startDate) + ", " + correctedHour + ". "
        if(!TextUtils.isEmpty(onGoing.info)) {
            content += onGoing.info + ". "
        }
        if(!TextUtils.isEmpty(onGoing.placeName)) {
            content += onGoing.placeName + ""
        }

        share.putExtra(Intent.EXTRA_TEXT, content)

        // The analytics event is sent before the chooser opens, so it is recorded even if the user
        // cancels the share.
        Analytics.sendShareEvent(mModuleType, onGoing.name, onGoing.entity, onGoing.id)

        startActivity(Intent.createChooser(share, ResourceManager.getString(R.string.menu_share)))
    }

    private fun addRSVPView(layout: LinearLayout, title: String, subtitle: String) {
        rsvpCell = addCell(layout, title, subtitle, R.drawable.icon_accept, object : View.OnClickListener {
            override fun onClick(view: View) {
                // The closing rule is checked first; a closed item only shows a toast and never
                // reaches the conflict check or the dialog.
                if (blockRSVPDialogFromDisplaying()) {
                    Toast.makeText(activity, ResourceManager.getString(R.string.rsvp_disable), Toast.LENGTH_SHORT).show()
                    return
                }

                val rsvpBookmark = onGoing.bookmarks["rsvp"]
                // Counts as confirmed only when the bookmark exists and active is exactly 1; any
                // other value is treated as not confirmed.
                val isRSVP = rsvpBookmark != null && rsvpBookmark.active == 1

                // The conflict check applies only when adding, so an existing confirmation can
                // always be removed while RSVP is open.
                if (!isRSVP && AppgradeDatabase.getInstance().hasAnyOnGoingConflict(onGoing.id, onGoing.startDate, onGoing.endDate)) {
                    Toast.makeText(activity, ResourceManager.getString(R.string.rsvp_conflict), Toast.LENGTH_SHORT).show()
                } else {
                    val builder = AlertDialog.Builder(activity)
                    builder.setTitle(ResourceManager.getString(R.string.rsvp))
                            .setMessage(ResourceManager.getString(if (isRSVP) R.string.rsvp_confirm_remove else R.string.rsvp_confirm_add))
                            .setPositiveButton(ResourceManager.getString(R.string.yes), object : DialogInterface.OnClickListener {
                                override fun onClick(di: DialogInterface, i: Int) {
                                    // isRSVP was captured at tap time, so the dialog saves the
                                    // opposite of the state the user saw.
                                    saveBookmark("rsvp", !isRSVP)

                                    // The local count changes right away without waiting for the
                                    // server: 4 becomes 5 on confirm and 3 on removal.
                                    onGoing.rsvpCount += if (!isRSVP) 1 else -1

                                    val rsvpResourceString: Int
                                    if (onGoing.rsvpCount == 1) {
                                        rsvpResourceString = R.string.quantity_rsvp_singular
                                    } else {
                                        rsvpResourceString = R.string.quantity_rsvp_plural
                                    }

                                    val textView = rsvpCell.findViewById<View>(R.id.textViewContent) as TextView
                                    textView.text = String.format(ResourceManager.getString(rsvpResourceString), onGoing.rsvpCount)

                                    Toast.makeText(activity, ResourceManager.getString(if (isRSVP) R.string.rsvp_confirm_removed else R.string.rsvp_confirm_added), Toast.LENGTH_SHORT).show()
                                }
                            })
                            .setNegativeButton(ResourceManager.getString(R.string.no), object : DialogInterface.OnClickListener {
                                override fun onClick(di: DialogInterface, i: Int) {
                                    di.dismiss()
                                }
                            })
                    builder.show()
                }
            }
        })
    }

    /**
     * If the "rsvp_close_on_end_enable" flag is set, RSVP closes after endDate. Otherwise it
     * closes rsvp_close_timeout minutes after startDate, or at startDate when that string is
     * empty. For example, a timeout of "30" closes it 1,800,000 ms after the start. A non-numeric
     * timeout makes parseInt throw.
     */
    internal fun blockRSVPDialogFromDisplaying(): Boolean {
        if (ResourceManager.getFlag("rsvp_close_on_end_enable")) {
            return Date().after(Date(onGoing.endDate))
        } else {
            val timeout = ResourceManager.getString("rsvp_close_timeout")

            if (timeout.isNotEmpty()) {
                val timeoutInt = Integer.parseInt(timeout)
                return Date().after(Date(onGoing.startDate + timeoutInt * 60000))
            } else {
                return Date().after(Date(onGoing.startDate))
            }
        }
    }
}
