/*
 * Feeds a sticky-header list of ongoing items. Rows are bound through an OnGoingViewHolder that is
 * kept in each row view's tag for reuse. Headers group rows by the formatted start date.
 * getHeaderId and getHeaderView build the same uppercased date text, so one header covers each run
 * of items that fall on the same day. updateData swaps in a new list and refreshes the view.
 */
package net.lanranor.appgrade.ongoing

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale

import net.lanranor.R
import net.lanranor.model.OnGoing
import net.lanranor.util.ResourceManager
import net.lanranor.views.StickyListHeader

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter

class OnGoingAdapter(private val context: Context, private var onGoings: List<OnGoing>) :
        BaseAdapter(), StickyListHeadersAdapter {

    private val layoutInflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    /**
     * The pattern is the resource date format followed by " | EEEE", which adds the full weekday
     * name in the device locale.
     */
    private val dateFormat = SimpleDateFormat(STRING_DATE_FORMAT + " | EEEE", Locale.getDefault())

    companion object {

        // The resource is read once, when the companion is first initialised, not once per
        // adapter.
        private val STRING_DATE_FORMAT = ResourceManager.getString(R.string.date_format)
    }


    override fun getCount(): Int {
        return onGoings.size
    }

    override fun getItem(i: Int): Any {
        return onGoings[i]
    }

    override fun getItemId(i: Int): Long {
        return onGoings[i].id
    }

    /**
     * A new row is inflated only when there is no view to recycle. A recycled view is assumed to
     * carry the OnGoingViewHolder set in its tag here, so every row is rebound to the item at
     * position i.
     */
    override fun getView(i: Int, view: View?, group: ViewGroup?): View {

        val onGoing = onGoings[i]
        var viewGroupTmp = view
        var holder: OnGoingViewHolder? = null

        if (viewGroupTmp == null) {
            viewGroupTmp = layoutInflater.inflate(R.layout.cell_entity_ongoing, group, false)
            holder = OnGoingViewHolder(viewGroupTmp)
            viewGroupTmp!!.tag = holder
        } else {
            holder = viewGroupTmp!!.tag as OnGoingViewHolder
        }

        holder!!.bindViewHolder(onGoing)

        return viewGroupTmp
    }

    /**
     * The header view is reused if one is supplied, otherwise created. Its text is the item's
     * start date in dateFormat, uppercased.
     */
    override fun getHeaderView(i: Int, view: View?, parent: ViewGroup): View {
        var tmp = view

        if (tmp == null) {
            tmp = StickyListHeader(context)
        }

        val text = (tmp as StickyListHeader).mText

        val date = onGoings[i].startDate

        text.text = dateFormat.format(date).uppercase(Locale.getDefault())

        return tmp
    }

    /**
     * The id is the hash of the exact header text, so two items starting at different times on the
     * same day get equal ids. When such items sit next to each other they share one header.
     */
    override fun getHeaderId(i: Int): Long {
        val date = onGoings[i].startDate
        return dateFormat.format(date).uppercase(Locale.getDefault()).hashCode().toLong()
    }

    /**
     * This replaces the list reference rather than copying it, then tells the list to redraw with
     * the new count and items.
     */
    fun updateData(onGoings: ArrayList<OnGoing>) {
        this.onGoings = onGoings
        notifyDataSetChanged()
    }


}
