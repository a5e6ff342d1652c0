/*
 * Backs a 40-cell weekly availability grid for a RecyclerView, read as eight lines of five cells:
 * an empty corner and four period headers, then one line per day from Monday to Sunday, each a
 * day-initial header followed by four checkable period cells. A list given to userScheduler is
 * turned into checked positions and a day-keyed map. Toggling a cell writes the matching period
 * flag on that map's ScheduleDay. After each change, a background coroutine recomputes whether any
 * period is set and posts the result to schedulerCheckState, while Decoration spaces the cells by
 * view type.
 */
package fr.elnobex.neoness.app.ui.profiling.adapter

import android.graphics.Rect
import android.graphics.drawable.shapes.OvalShape
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Space
import android.widget.TextView

import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView

import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.view.CheckableCalendarItemView
import fr.elnobex.neoness.app.view.setOnCheckedChangeListener
import fr.elnobex.neoness.app.view.drawable.ShapeWithStrokeDrawable
import fr.elnobex.neoness.app.view.extension.dp
import fr.elnobex.neoness.app.view.extension.dpF
import fr.elnobex.neoness.app.view.extension.getCompatColor
import fr.elnobex.neoness.app.view.extension.getCompatFont
import fr.elnobex.neoness.data.model.ScheduleDay

import java.text.DateFormatSymbols
import java.util.Calendar
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CalendarAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var userScheduler : List<ScheduleDay>? = null
    set(value) {
        // The field is assigned before addSelectedSchedules, which reads userScheduler. A null
        // value leaves the grid and _scheduler as they were; otherwise the cells are bound again.
        field = value
        if (value != null) {
            addSelectedSchedules()
            notifyDataSetChanged()
            // associateBy keeps the last ScheduleDay when two share a day, so duplicate days
            // collapse to one entry.
            _scheduler = value.associateBy { it.day }
            computeLiveData()
        }
    }

    /**
     * Keyed by ScheduleDay.day in Calendar numbering, as the cell mapping below shows: 1 is
     * Sunday, 2 Monday, up to 7 Saturday. Cell toggles mutate these ScheduleDay objects in place.
     */
    internal var _scheduler : Map<Int, ScheduleDay> = ScheduleDay.createScheduler()

    /**
     * Builds a new list from the map's values on each read, but the ScheduleDay objects in it are
     * the same ones the cells edit.
     */
    val scheduler : List<ScheduleDay>
        get() = _scheduler.values.toList()

    /**
     * Seeded from the default scheduler, and schedulerCheckState below exposes this very LiveData
     * object, not a read-only copy.
     */
    internal val _schedulerCheckState = MutableLiveData(ScheduleDay.atLeastOnePeriodSet(_scheduler.values.toList()))
    val schedulerCheckState = _schedulerCheckState

    /**
     * With five cells per line, position 0 is the corner, 1 to 4 are the period headers, multiples
     * of five are day headers, and the rest are cells. For example, 15 is a day header and 17 a
     * cell.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            EMPTY_ROW
        } else if (position in 1..4 || position in 0..4) {
            COLUMN_HEADER
        } else if (position % 5 == 0) {
            LINE_HEADER
        } else {
            ROW
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            EMPTY_ROW -> {
            }
            COLUMN_HEADER -> {
                (holder as ColumnHeaderViewHolder).setText(position)
            }
            LINE_HEADER -> {
                (holder as LineHeaderViewHolder).setText(position)
            }
            ROW -> {
                val itemView = holder.itemView as CheckableCalendarItemView
                // The listener is replaced by a no-op first, so any callback raised while
                // restoring the checked state cannot reach a listener left over from this recycled
                // view's earlier position.
                itemView.setOnCheckedChangeListener { _, _ -> }
                // The checked state comes only from selectedPos, which is built from
                // userScheduler.
                itemView.setChecked(selectedPos.contains(position))
                itemView.setOnCheckedChangeListener { _, isChecked ->
                    // Each line is a header followed by four periods; lines run Monday to Sunday
                    val scheduleDay = when (position) {
                        in 6..9 -> _scheduler[2]
                        in 11..14 -> _scheduler[3]
                        in 16..19 -> _scheduler[4]
                        in 21..24 -> _scheduler[5]
                        in 26..29 -> _scheduler[6]
                        in 31..34 -> _scheduler[7]
                        in 36..39 -> _scheduler[1]
                        else -> throw IllegalStateException("$position is not a valid position")
                    } ?: throw IllegalStateException("$position is not a valid position")

                    // The column within the line picks the period. For example, position 13 is 13
                    // % 5 = 3, afternoon, on the 11..14 line, which is _scheduler[3], Tuesday.
                    when (position % 5) {
                        1 -> {scheduleDay.morning = isChecked}
                        2 -> {scheduleDay.noon = isChecked}
                        3 -> {scheduleDay.afternoon = isChecked}
                        4 -> {scheduleDay.evening = isChecked}
                    }

                    // Runs after every toggle, so schedulerCheckState follows the live map rather
                    // than selectedPos.
                    computeLiveData()
                }
            }
            else -> throw IllegalStateException("Not a valid type")
        }
    }

    /**
     * Positions to show checked when a cell is bound. Only addSelectedSchedules adds to it, and
     * cell toggles do not change it.
     */
    private val selectedPos = mutableListOf<Int>()

    private fun addSelectedSchedules() {
        userScheduler?.let { schedulerFetched ->
            schedulerFetched.forEach {
                // Sunday (day 1) is displayed on the last line
                val calendarDay = if (it.day == 1) 7 else it.day - 1
                if (it.morning) selectedPos.add(calendarDay * 5 + 1)
                if (it.noon) selectedPos.add(calendarDay * 5 + 2)
                if (it.afternoon) selectedPos.add(calendarDay * 5 + 3)
                if (it.evening) selectedPos.add(calendarDay * 5 + 4)
            }
        }
    }

    /* Execute in background */
    internal fun computeLiveData() {
        // The check over all days runs on the Default dispatcher, and each call launches in a new
        // scope that nothing in this class cancels.
        CoroutineScope(Dispatchers.Default).launch {
            val isSchedulerChecked = ScheduleDay.atLeastOnePeriodSet(_scheduler.values.toList())
            withContext(Dispatchers.Main) {
                // The value is posted from the main thread, and observers receive it on the main
                // thread.
                _schedulerCheckState.postValue(isSchedulerChecked)
            }
        }
    }

    override fun getItemCount(): Int {
        return ITEM_COUNT
    }

    class EmptyViewHolder(itemView : Space) : RecyclerView.ViewHolder(itemView) {

        companion object {
            fun create(parent: ViewGroup): EmptyViewHolder {
                return EmptyViewHolder(Space(parent.context).apply {
                    // 24dp wide, so the empty corner sits above the day-header column.
                    layoutParams = ViewGroup.LayoutParams(dp(24), ViewGroup.LayoutParams.WRAP_CONTENT)
                })
            }
        }
    }

    class ColumnHeaderViewHolder(itemView: TextView) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.apply {
                typeface = getCompatFont(R.font.gilroy_semi_bold)
                textSize = 12f
                setTextColor(getCompatColor(R.color.faded_pink))
                isAllCaps = true
                gravity = Gravity.CENTER
                textAlignment =View.TEXT_ALIGNMENT_CENTER
            }
        }

        /**
         * Only positions 1 to 4 reach this holder, and each maps to one period label in the same
         * order as the cell columns.
         */
        fun setText(position: Int) {
            (itemView as TextView).let {
                it.setText(when (position) {
                    1 -> R.string.profiling_calendar_period_morning
                    2 -> R.string.profiling_calendar_period_lunchTime
                    3 -> R.string.profiling_calendar_period_afternoon
                    4 -> R.string.profiling_calendar_period_evening
                    else -> throw IllegalStateException("Not a valid period")
                })
            }
        }

        companion object {
            fun create(parent: ViewGroup): ColumnHeaderViewHolder {
                return ColumnHeaderViewHolder(TextView(parent.context))
            }
        }
    }

    class LineHeaderViewHolder(itemView: TextView) : RecyclerView.ViewHolder(itemView) {

        init {
            itemView.apply {
                layoutParams = ViewGroup.LayoutParams(dp(40), dp(40))
                typeface = getCompatFont(R.font.gilroy_semi_bold)
                textSize = 14f
                setTextColor(getCompatColor(R.color.faded_pink))
                isAllCaps = true
                gravity = Gravity.CENTER
                textAlignment =View.TEXT_ALIGNMENT_CENTER
                background = ShapeWithStrokeDrawable(
                    OvalShape(),
                    getCompatColor(android.R.color.white),
                    getCompatColor(R.color.powder_pink),
                    dpF(1))
            }
        }

        fun setText(position: Int) {
            // The weekdays array is indexed by the Calendar day constants and has an unused entry
            // at index 0, so Calendar.MONDAY picks lundi.
            val dayOfWeek = DateFormatSymbols(Locale.FRANCE).weekdays
            (itemView as TextView).let {
                it.text = when (position / 5) {
                    1 -> dayOfWeek[Calendar.MONDAY]
                    2 -> dayOfWeek[Calendar.TUESDAY]
                    3 -> dayOfWeek[Calendar.WEDNESDAY]
                    4 -> dayOfWeek[Calendar.THURSDAY]
                    5 -> dayOfWeek[Calendar.FRIDAY]
                    6 -> dayOfWeek[Calendar.SATURDAY]
                    7 -> dayOfWeek[Calendar.SUNDAY]
                    else -> throw IllegalStateException("Not a day of week $position")
                }[0].toString()
            }
        }

        companion object {
            fun create(parent: ViewGroup): LineHeaderViewHolder {
                return LineHeaderViewHolder(TextView(parent.context))
            }
        }
    }

    class RowViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        companion object {
            fun create(parent: ViewGroup): RowViewHolder {
                // Every period cell is a CheckableCalendarItemView, and onBindViewHolder casts the
                // item view back to that type.
                return RowViewHolder(CheckableCalendarItemView(parent.context))
            }
        }
    }

    class Decoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)

            // Rect.set takes left, top, right and bottom, so only the header row gets the 32dp top
            // gap, and day headers get a 40dp right gap before the cells.
            when (parent.getChildViewHolder(view).itemViewType) {
                EMPTY_ROW -> outRect.set(view.dp(12), view.dp(32), view.dp(24), view.dp(8))
                COLUMN_HEADER -> outRect.set(view.dp(12), view.dp(32), view.dp(12), view.dp(8))
                LINE_HEADER -> outRect.set(view.dp(12), view.dp(4), view.dp(40), view.dp(4))
                ROW -> outRect.set(view.dp(20), view.dp(4), view.dp(20), view.dp(4))
            }
        }
    }

    companion object {

        private const val EMPTY_ROW = 0
        private const val COLUMN_HEADER = 1
        private const val LINE_HEADER = 2
        private const val ROW = 3

        /**
         * Eight lines of five cells: one header line plus seven days.
         */
        private const val ITEM_COUNT = 40
        /**
         * Any view type other than the four constants throws, matching the fallback in
         * onBindViewHolder.
         */
        private fun createHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                EMPTY_ROW -> EmptyViewHolder.create(parent)
                COLUMN_HEADER -> ColumnHeaderViewHolder.create(parent)
                LINE_HEADER -> LineHeaderViewHolder.create(parent)
                ROW -> RowViewHolder.create(parent)
                else -> throw IllegalStateException("Not a valid type")
            }
        }
    }
}
