/*
 * Lets the user choose a sort order for leads and filter them by rating, day and owner, then hands
 * the choices back to the caller as extras on the launching intent. onCreate first reads any
 * earlier choices from that intent and styles the bars, then builds one card per filter group, and
 * each card's row listeners edit the matching selection field. The selection fields are the shared
 * state read by the card builders, reset by clear() and written back by apply(). apply() stores
 * them under the same keys parseExtraParams() reads, as comma-joined strings, and finishes with
 * RESULT_OK.
 */
package net.lanranor.appgrade.lead

import android.app.Activity
import android.app.ActivityManager
import android.graphics.BitmapFactory
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import java.text.SimpleDateFormat
import java.util.Locale

import net.lanranor.AppgradeApplication
import net.lanranor.R
import net.lanranor.database.AppgradeDatabase
import net.lanranor.model.Bookmark
import net.lanranor.util.Event
import net.lanranor.util.ResourceManager

class LeadFilterActivity : AppCompatActivity() {
    /**
     * One radio per SortType, with the constant stored in its tag, so a click can uncheck the rest
     * and clear() can find the RATING radio.
     */
    private var sortRadios = ArrayList<RadioButton>()
    /**
     * Every checkbox from the rating, date and person cards; only clear() reads this list, to
     * uncheck them all at once.
     */
    private val filterChecks = ArrayList<CheckBox>()

    /**
     * Default used when the intent carries no sort extra; clear() also falls back to it.
     */
    private var selectedSort = SortType.RATING
    private var selectedRating = ArrayList<Int>()
    /**
     * Day instants in epoch milliseconds, taken from Date.time of the entries in Event.days().
     */
    private var selectedDate = ArrayList<Long>()
    /**
     * Person ids read from the _id column of the lead team cursor.
     */
    private var selectedPerson = ArrayList<Long>()

    /**
     * Each constant gives an ORDER BY fragment through toSQL() and a localized label through
     * toString(); being an enum, it can travel as a Serializable extra.
     */
    enum class SortType {
        LAST { override fun toSQL(): String { return "lead.pub_date DESC" }; override fun toString(): String { return ResourceManager.getString(R.string.lead_filter_sort_last) }},
        OLDER { override fun toSQL(): String { return "lead.pub_date ASC" }; override fun toString(): String { return ResourceManager.getString(R.string.lead_filter_sort_older) }},
        RATING { override fun toSQL(): String { return "bookmark.value DESC" }; override fun toString(): String { return ResourceManager.getString(R.string.lead_filter_sort_rating) }},
        AZ { override fun toSQL(): String { return "lead.name ASC" }; override fun toString(): String { return ResourceManager.getString(R.string.lead_filter_sort_az) }},
        ZA { override fun toSQL(): String { return "lead.name DESC" }; override fun toString(): String { return ResourceManager.getString(R.string.lead_filter_sort_za) }}
        ;
        abstract fun toSQL(): String
    }

    companion object {
        var FILTER_SORT_SELECTED = "filter_sort_selected"
        val FILTER_RATING_VALUES = "filter_rating_values"
        val FILTER_DATE_RANGES = "filter_date_ranges"
        val FILTER_PERSON_IDS = "filter_person_ids"
    }

    /**
     * parseExtraParams() must run before the add*Card() calls, because they set each row's checked
     * state from the parsed selections; cards appear in the order they are added.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lead_filter)
        parseExtraParams()
        configureActionBar()
        configureToolbar()
        addSortCard()
        addRatingCard()
        addDateCard()
        addPersonCard()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Leaves without calling setResult, so the caller gets the default canceled result and
            // none of the edits.
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Turns comma-joined extras back into lists, for example "5,3" becomes [5, 3]. The isNotEmpty
     * checks matter because apply() writes "" for an empty list, and splitting "" yields one empty
     * piece that would throw on toInt or toLong.
     */
    private fun parseExtraParams() {
        if (intent.extras != null) {
            val s = intent.extras.getSerializable(FILTER_SORT_SELECTED)
            if (s != null) {
                selectedSort = s as SortType
            }
            val r = intent.extras.getString(FILTER_RATING_VALUES)
            if (r != null && r.isNotEmpty()) {
                selectedRating = ArrayList(r.split(",").map { it.toInt() })
            }
            val d = intent.extras.getString(FILTER_DATE_RANGES)
            if (d != null && d.isNotEmpty()) {
                selectedDate = ArrayList(d.split(",").map { it.toLong() })
            }
            val p = intent.extras.getString(FILTER_PERSON_IDS)
            if (p != null && p.isNotEmpty()) {
                selectedPerson = ArrayList(p.split(",").map { it.toLong() })
            }
        }
    }

    private fun configureActionBar() {
        val mainColor = AppgradeApplication.mainColor
        supportActionBar?.title = ResourceManager.getString(R.string.lead_filter)
        supportActionBar?.elevation = 0f
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setBackgroundDrawable(ColorDrawable(mainColor))
        // Status bar color and TaskDescription need Lollipop or later, so older devices only get
        // the colored action bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = mainColor
            setTaskDescription(ActivityManager.TaskDescription(ResourceManager.getString(R.string.app_name), BitmapFactory.decodeResource(resources, R.drawable.ic_launcher), mainColor))
        }
    }

    private fun configureToolbar() {
        (findViewById(R.id.toolbar) as LinearLayout).setBackgroundColor(AppgradeApplication.mainColor)
        (findViewById(R.id.clearButton) as Button).text = ResourceManager.getString(R.string.filter_clear)
        (findViewById(R.id.clearButton) as Button).setBackgroundColor(AppgradeApplication.mainColor)
        (findViewById(R.id.clearButton) as Button).setOnClickListener { clear() }
        (findViewById(R.id.applyButton) as Button).text = ResourceManager.getString(R.string.filter_apply)
        (findViewById(R.id.applyButton) as Button).setBackgroundColor(AppgradeApplication.mainColor)
        (findViewById(R.id.applyButton) as Button).setOnClickListener { apply() }
    }

    /**
     * Resets both the widgets and the selection fields but stays open; the caller sees the reset
     * only after apply().
     */
    private fun clear() {
        filterChecks.forEach { it.isChecked = false }
        // Checks only the radio whose tag is RATING, which matches the default sort set below.
        sortRadios.forEach { it.isChecked = (it.tag == SortType.RATING) }
        selectedSort = SortType.RATING
        selectedRating.clear()
        selectedDate.clear()
        selectedPerson.clear()
    }

    /**
     * Reuses the launching intent, so putExtra replaces the incoming values under the same keys;
     * an empty selection becomes "", which parseExtraParams() reads as no filter.
     */
    private fun apply() {
        intent.putExtra(FILTER_SORT_SELECTED, selectedSort)
        intent.putExtra(FILTER_RATING_VALUES, selectedRating.joinToString(","))
        intent.putExtra(FILTER_DATE_RANGES, selectedDate.joinToString(","))
        intent.putExtra(FILTER_PERSON_IDS, selectedPerson.joinToString(","))
        setResult(Activity.RESULT_OK, intent)
        super.finish()
    }

    /**
     * Inflates a titled section, appends it to cardList, and returns its inner container, which
     * the caller fills with rows.
     */
    private fun addCard(title: String): LinearLayout {
        val card = layoutInflater.inflate(R.layout.view_category, null)!!
        val viewTitle = card.findViewById<TextView>(R.id.textViewTitle)!!
        viewTitle.text = title
        viewTitle.setTextColor(AppgradeApplication.listSectionColor)
        val list = (findViewById(R.id.cardList) as LinearLayout)
        list.addView(card)
        return card.findViewById<LinearLayout>(R.id.linearLayoutTextViews)
    }

    private fun addSortCard() {
        val title = ResourceManager.getString(R.string.lead_filter_date)
        val card = addCard(title)
        // One row per constant, in declaration order. Each row is a separate layout rather than
        // part of a RadioGroup, so the click listener enforces single choice by unchecking every
        // radio and then checking the clicked one.
        SortType.values().forEach { sort ->
            val view = layoutInflater.inflate(R.layout.row_lead_sort, null)!!
            val label = view.findViewById<TextView>(R.id.label)!!
            val radio = view.findViewById<RadioButton>(R.id.checkbox)!!
            sortRadios.add(radio)
            label.text = sort.toString()
            radio.tag = sort
            radio.isChecked = (selectedSort == sort)
            radio.setOnClickListener {
                selectedSort = sort
                sortRadios.forEach { it.isChecked = false }
                (it as RadioButton).isChecked = true
            }
            card.addView(view)
        }
    }

    private fun addRatingCard() {
        val title = ResourceManager.getString(R.string.lead_filter_rating)
        val card = addCard(title)
        // Builds rows for ratings 5 down to 0, so the highest rating is listed first.
        IntRange(0, 5).reversed().forEach { i ->
            val view = layoutInflater.inflate(R.layout.row_lead_filter_rating, null)!!
            val label = view.findViewById<TextView>(R.id.label)!!
            val check = view.findViewById<CheckBox>(R.id.checkbox)!!
            filterChecks.add(check)
            val bars = arrayOf<ImageView>(
                    view.findViewById<ImageView>(R.id.rating_bar_1)!!,
                    view.findViewById<ImageView>(R.id.rating_bar_2)!!,
                    view.findViewById<ImageView>(R.id.rating_bar_3)!!,
                    view.findViewById<ImageView>(R.id.rating_bar_4)!!,
                    view.findViewById<ImageView>(R.id.rating_bar_5)!!
            )
            // Entries may be null; a null color leaves that rating's bars untinted.
            val colors = Bookmark.hashRatingColors()
            // Show one bar per rating point, tinted with that rating's color
            for (a in 0..i - 1) {
                // For example, i = 3 shows bars 0 to 2, while i = 0 runs no iterations and shows
                // no bars.
                bars[a].visibility = View.VISIBLE
                colors[i]?.let { bars[a].setColorFilter(it, PorterDuff.Mode.SRC_ATOP) }
            }
            // The label is looked up by name, so string resources lead_filter_rating_0 through
            // lead_filter_rating_5 must exist.
            label.text = ResourceManager.getString(resources.getIdentifier("lead_filter_rating_$i", "string", packageName))
            check.isChecked = (selectedRating.contains(i))
            // Toggles the rating in selectedRating, then syncs the checkbox from the list so the
            // widget and the state cannot drift apart.
            check.setOnClickListener {
                if (selectedRating.contains(i)) {
                    selectedRating.remove(i)
                } else {
                    selectedRating.add(i)
                }
                (it as CheckBox).isChecked = selectedRating.contains(i)
            }
            card.addView(view)
        }
    }

    private fun addDateCard() {
        val title = ResourceManager.getString(R.string.lead_filter_date)
        val card = addCard(title)
        val format = SimpleDateFormat(ResourceManager.getString(R.string.date_format), Locale.getDefault())
        // Rows are matched to saved choices by the exact millisecond value, so a day stays checked
        // across launches only if Event.days() yields the same instants.
        Event.days().forEach { day ->
            val view = layoutInflater.inflate(R.layout.row_lead_filter, null)!!
            val label = view.findViewById<TextView>(R.id.label)!!
            val check = view.findViewById<CheckBox>(R.id.checkbox)!!
            filterChecks.add(check)
            // Formatted with the localized date_format pattern in the default locale.
            label.text = format.format(day)
            check.isChecked = (selectedDate.contains(day.time))
            check.setOnClickListener {
                if (selectedDate.contains(day.time)) {
                    selectedDate.remove(day.time)
                } else {
                    selectedDate.add(day.time)
                }
                (it as CheckBox).isChecked = selectedDate.contains(day.time)
            }
            card.addView(view)
        }
    }

    private fun addPersonCard() {
        // When the flag is set, no owner card is built, yet any person ids read from the intent
        // are still returned unchanged by apply().
        if (!ResourceManager.getFlag("lead_hide_team_leads_enable")) {
            val title = ResourceManager.getString(R.string.lead_owner)
            val card = addCard(title)
            // Walks the cursor row by row; it must expose an _id column and a name column.
            val c = AppgradeDatabase.getInstance().retrieveLeadTeam()
            while (c.moveToNext()) {
                val view = layoutInflater.inflate(R.layout.row_lead_filter, null)!!
                val label = view.findViewById<TextView>(R.id.label)!!
                val check = view.findViewById<CheckBox>(R.id.checkbox)!!
                filterChecks.add(check)
                val personId = c.getLong(c.getColumnIndex("_id"))
                label.text = c.getString(c.getColumnIndex("name"))
                check.isChecked = (selectedPerson.contains(personId))
                // Same toggle pattern as the rating and date rows, keyed by personId.
                check.setOnClickListener {
                    if (selectedPerson.contains(personId)) {
                        selectedPerson.remove(personId)
                    } else {
                        selectedPerson.add(personId)
                    }
                    (it as CheckBox).isChecked = selectedPerson.contains(personId)
                }
                card.addView(view)
            }
        }
    }
}
