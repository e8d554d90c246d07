/*
 * Fills one ongoing-item row from an OnGoing model. It sets the title, the favorite, alarm and
 * RSVP icons, the recommendation and category tags, a "now" marker and a time-range line. Icon
 * states come from the item's bookmarks map, where an entry counts as on only when its active
 * value is 1. Format strings and tag text are read from resources, once for the companion and once
 * per holder. bindViewHolder may be called again on the same holder whenever the adapter recycles
 * the row.
 */
package net.lanranor.appgrade.ongoing

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import net.lanranor.AppgradeApplication
import net.lanranor.R
import net.lanranor.model.OnGoing
import net.lanranor.util.DateFormatter
import net.lanranor.util.ResourceManager

class OnGoingViewHolder(val view: View) {

    private val dateFormat = SimpleDateFormat(STRING_DATE_FORMAT + " | EEEE", Locale.getDefault())
    private val timeFormat = SimpleDateFormat(STRING_TIME_FORMAT, Locale.getDefault())

    private val listSectionColor = AppgradeApplication.listSectionColor

    private val favoriteOnImg = R.drawable.ic_favorite_on
    private val favoriteOffImg = R.drawable.ic_favorite_off
    private val alarmOnImg = R.drawable.ic_alarm_on
    private val alarmOffImg = R.drawable.ic_alarm_off
    private val rsvpOnImg = R.drawable.ic_visited_on
    private val rsvpOffImg = R.drawable.ic_visited_off
    /**
     * The tag text is resolved once when the holder is built and reused on every bind.
     */
    private val recommendationText: String


    init {
        this.recommendationText = ResourceManager.getString(R.string.recommendation_tag)

    }

    /**
     * Views are looked up with findViewById on each bind. Every call overwrites the row's state
     * for the given item.
     */
    fun bindViewHolder(onGoing: OnGoing) {

        val title = view.findViewById<View>(R.id.ongoing_title) as TextView
        var favoriteOn =
            false// a missing bookmark counts as inactive

        var image = favoriteOffImg
        title.text = onGoing.name

        // Favorite is on only if the map has a "favorite" entry whose active value equals 1. A
        // null map or a missing entry keeps the off icon.
        if (onGoing.bookmarks != null) {
            favoriteOn = onGoing.bookmarks!!["favorite"] != null && onGoing.bookmarks!!["favorite"]!!.active == 1
        }
        if (favoriteOn) {
            image = favoriteOnImg
        }
        (view.findViewById<View>(R.id.ongoing_favorite) as ImageView).setImageResource(image)

        if (onGoing.bookmarks != null) {
            // The recommendation tag is visible only for an active "recommendation" bookmark. Its
            // background drawable is tinted with the app's list section colour.
            val show = onGoing.bookmarks!!["recommendation"] != null && onGoing.bookmarks!!["recommendation"]!!.active == 1
            view.findViewById<View>(R.id.ongoing_recommendation_tag).visibility =
                    if (show) View.VISIBLE else View.GONE

            view.findViewById<TextView>(R.id.ongoing_recommendation_tag).text = recommendationText
            ((view.findViewById<View>(R.id.ongoing_recommendation_tag) as TextView).background as GradientDrawable).setColor(
                    listSectionColor
            )
        }

        image = if (onGoing.alarm) alarmOnImg else alarmOffImg
        (view.findViewById<View>(R.id.ongoing_alarm) as ImageView).setImageResource(image)

        // When RSVP is enabled, the bookmarks map must be non-null because of the !! below. A
        // missing "rsvp" entry shows the off icon.
        if (onGoing.isRSVPEnable) {
            var rsvpActive = false
            if (onGoing.bookmarks!!["rsvp"] != null) {
                rsvpActive = onGoing.bookmarks!!["rsvp"]!!.active == 1
            }

            (view.findViewById<View>(R.id.ongoing_rsvp) as ImageView).visibility = View.VISIBLE
            image = if (rsvpActive) rsvpOnImg else rsvpOffImg
            (view.findViewById<View>(R.id.ongoing_rsvp) as ImageView).setImageResource(image)
        } else {
            (view.findViewById<View>(R.id.ongoing_rsvp) as ImageView).visibility = View.GONE
        }

        // startDate and endDate are epoch milliseconds. The "now" marker needs the current time
        // strictly between them, so it is hidden at the exact start or end instant.
        val start = Date(onGoing.startDate)
        val end = Date(onGoing.endDate)
        val now = Date()
        view.findViewById<View>(R.id.ongoing_now).visibility =
                if (now.after(start) && now.before(end)) View.VISIBLE else View.GONE

        var type = ""
        // Only the first category is used. Its name always feeds the time line, but the coloured
        // tag is shown only when a colour string is present. Color.parseColor throws
        // IllegalArgumentException if that string cannot be parsed.
        if (onGoing.category.size > 0) {
            val category = onGoing.category[0]
            type = category.name
            if (!TextUtils.isEmpty(category.color)) {
                (view.findViewById<View>(R.id.ongoing_category_tag) as TextView).visibility =
                        View.VISIBLE

                view.findViewById<TextView>(R.id.ongoing_category_tag).text = category.name
                ((view.findViewById<View>(R.id.ongoing_category_tag) as TextView).background as GradientDrawable).setColor(
                        Color.parseColor(category.color)
                )
            }
        } else {
            (view.findViewById<View>(R.id.ongoing_category_tag) as TextView).visibility = View.GONE
        }

        // The text is start time, the padded attraction_hour text, then end time, passed through
        // DateFormatter.correctTime. With a first category named Workshop, " - Workshop" is
        // appended.
        var timeText =
            DateFormatter.correctTime(timeFormat.format(onGoing.startDate) + STRING_ATTRACTION_HOUR + timeFormat.format(onGoing.endDate))
        if (!TextUtils.isEmpty(type)) {
            timeText += " - $type"
        }

        val textView = view.findViewById<View>(R.id.ongoing_date_and_type) as TextView
        textView.text = timeText
    }

    companion object {

        private val STRING_TIME_FORMAT = ResourceManager.getString(R.string.time_format)
        private val STRING_DATE_FORMAT = ResourceManager.getString(R.string.date_format)
        /**
         * The resource text is padded with a space on each side so it separates the two times.
         */
        private val STRING_ATTRACTION_HOUR = " " + ResourceManager.getString(R.string.attraction_hour) + " "
    }

}
