/*
 * Shows a weekly availability grid of 40 cells, five per row: a header row of four day periods,
 * then seven day rows (Monday to Sunday) that each start with a round day-initial header. All
 * position arithmetic assumes this 5-column layout. Cell toggles write
 * morning/noon/afternoon/evening flags into the ScheduleDay held in _scheduler for that row. Each
 * toggle then recomputes schedulerCheckState off the main thread. Setting selectedSchedule
 * preloads which cells are drawn checked and replaces _scheduler with the given days.
 */
package fr.elnobex.neoness.app.ui.filter.adapter

import android.graphics.Rect
import android.graphics.drawable.shapes.OvalShape
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Space
import android.widget.TextView

import androidx.annotation.VisibleForTesting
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

class FilterCalendarAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Keyed by ScheduleDay.day. The row bindings below use keys 1..7 matching java.util.Calendar
     * day constants, so 2 is Monday and 1 is Sunday.
     */
    @get:VisibleForTesting
    internal var _scheduler: Map<Int, ScheduleDay> = ScheduleDay.createScheduler()
    /**
     * Returns a new list of the map's values on each read, in the map's iteration order.
     */
    val scheduler: List<ScheduleDay> get() = _scheduler.values.toList()


    /**
     * Declared after _scheduler so that its initial value is computed from the already-initialised
     * scheduler map; swapping the two declarations would read _scheduler before it is set.
     */
    @VisibleForTesting
    internal val _schedulerCheckState = MutableLiveData(ScheduleDay.atLeastOnePeriodSet(_scheduler.values.toList()))
    /**
     * Exposes the same LiveData instance as _schedulerCheckState, not a read-only view.
     */
    val schedulerCheckState: MutableLiveData<Boolean> = _schedulerCheckState


    /**
     * Assigning null only stores it; nothing else changes and the grid keeps its previous state.
     */
    var selectedSchedule: List<ScheduleDay>? = null
        set(value) {
            field  = value
            if (value != null) {
                addSelectedSchedules()
                notifyDataSetChanged()
                // associateBy keeps the caller's ScheduleDay objects, so later cell toggles mutate
                // the elements of the assigned list directly.
                _scheduler = value.associateBy { it.day }
                computeLiveData()
            }
        }

        /**
         * Adapter positions to draw as checked on bind. addSelectedSchedules only appends to this
         * list, so positions from earlier assignments remain.
         */
        private val selectedPos = mutableListOf<Int>()

    /**
     * Example: 0 gives the corner, 3 gives a period header, 15 (a multiple of 5) gives a day
     * header, and 17 gives a cell. The first half of the LINE_HEADER condition is already covered
     * by the two branches above it.
     */
    override fun getItemViewType(position: Int): Int = when {
        // Top left corner
        position == 0                   -> EMPTY_ROW

        // Period header row
        position in 1..4                -> COLUMN_HEADER

        // Day of week column
        position >= 0 && position < 5
                || position % 5 == 0    -> LINE_HEADER

        else                                  -> ROW
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        createHolder(parent, viewType)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            EMPTY_ROW -> return
            COLUMN_HEADER -> (holder as ColumnHeaderViewHolder).setText(position)
            LINE_HEADER -> (holder as LineHeaderViewHolder).setText(position)
            ROW -> {
                val view = holder.itemView as CheckableCalendarItemView
                // A no-op listener is installed before setChecked, so any callback fired while
                // restoring the state cannot reach a listener left from another position on this
                // recycled view. The checked state comes only from selectedPos.
                view.setOnCheckedChangeListener { _, _ -> }
                view.setChecked(selectedPos.contains(position))
                // Each day row covers positions row*5+1..row*5+4. Row 1 (6..9) is Monday (key 2)
                // through row 7 (36..39), which is Sunday (key 1). A position outside these
                // ranges, or a key missing from _scheduler, throws.
                view.setOnCheckedChangeListener { _, isChecked ->

                    val day = when (position) {
                        in 6..9     -> _scheduler[2]
                        in 11..14   -> _scheduler[3]
                        in 16..19   -> _scheduler[4]
                        in 21..24   -> _scheduler[5]
                        in 26..29   -> _scheduler[6]
                        in 31..34   -> _scheduler[7]
                        in 36..39   -> _scheduler[1]
                        else        -> throw IllegalStateException("$position is not a valid position")
                    } ?: throw IllegalStateException("$position is not a valid position")

                    // The column inside the row picks the period. Example: position 17 gives 17 %
                    // 5 = 2, which sets noon on key 4 (Wednesday).
                    when (position % 5) {
                        1 -> day.morning = isChecked
                        2 -> day.noon = isChecked
                        3 -> day.afternoon = isChecked
                        4 -> day.evening = isChecked
                    }

                    // Runs after every toggle, so schedulerCheckState follows each change
                    // asynchronously.
                    computeLiveData()
                }
            }
            else -> throw IllegalStateException("Not a valid type")
        }
    }

    /**
     * Converts each day key to its grid row: Sunday (1) goes to row 7 and the others to day - 1.
     * Example: day 3 with noon set gives row 2 and position 2*5+2 = 12.
     */
    private fun addSelectedSchedules() {
        selectedSchedule?.forEach {
            val pos = if (it.day == 1) 7 else it.day - 1

            if (it.morning) {
                selectedPos.add(pos * 5 + 1)
            }
            if (it.noon) {
                selectedPos.add(pos * 5 + 2)
            }
            if (it.afternoon) {
                selectedPos.add(pos * 5 + 3)
            }
            if (it.evening) {
                selectedPos.add(pos * 5 + 4)
            }
        }
    }

    /**
     * Fixed: one header row plus seven day rows, times five columns.
     */
    override fun getItemCount(): Int = ITEM_COUNT

    /**
     * Reads _scheduler on a background dispatcher, then posts the result to the LiveData from the
     * main dispatcher. Each call starts a new CoroutineScope that is not tied to any lifecycle.
     */
    @VisibleForTesting
    internal fun computeLiveData() {
        CoroutineScope(Dispatchers.Default).launch {
            val atLeastOnePeriodSet = ScheduleDay.atLeastOnePeriodSet(_scheduler.values.toList())
            withContext(Dispatchers.Main) {
                _schedulerCheckState.postValue(atLeastOnePeriodSet)
            }
        }
    }


    class EmptyViewHolder(itemView: Space) : RecyclerView.ViewHolder(itemView) {
        companion object {
            fun create(parent: ViewGroup): EmptyViewHolder {
                return Space(parent.context).apply {
                    // The 24dp width sizes the empty top-left corner cell.
                    layoutParams = ViewGroup.LayoutParams(dp(24), ViewGroup.LayoutParams.WRAP_CONTENT)
                }.let(::EmptyViewHolder)
            }
        }
    }

    class ColumnHeaderViewHolder(itemView: TextView) : RecyclerView.ViewHolder(itemView) {
        companion object {
            fun create(parent: ViewGroup): ColumnHeaderViewHolder {
                return TextView(parent.context).let(::ColumnHeaderViewHolder)
            }
        }

        init {
            itemView.apply {
                typeface = getCompatFont(R.font.gilroy_semi_bold)
                textSize = 12f
                setTextColor(getCompatColor(R.color.faded_pink))
                isAllCaps = true
                gravity = Gravity.CENTER
                textAlignment = TextView.TEXT_ALIGNMENT_CENTER
            }
        }

        /**
         * Positions 1..4 map, left to right, to morning, lunch time, afternoon and evening.
         */
        fun setText(position: Int) {
            (itemView as TextView).setText(when (position) {
                1    -> R.string.profiling_calendar_period_morning
                2    -> R.string.profiling_calendar_period_lunchTime
                3    -> R.string.profiling_calendar_period_afternoon
                4    -> R.string.profiling_calendar_period_evening
                else -> throw IllegalStateException("Not a valid period")
            })
        }
    }

    class LineHeaderViewHolder(itemView: TextView) : RecyclerView.ViewHolder(itemView) {
        companion object {
            fun create(parent: ViewGroup): LineHeaderViewHolder {
                return TextView(parent.context).let(::LineHeaderViewHolder)
            }
        }

        init {
            itemView.apply {
                // Fixed 40x40dp with an oval background: white fill and a 1dp powder_pink stroke.
                layoutParams = ViewGroup.LayoutParams(dp(40), dp(40))
                typeface = getCompatFont(R.font.gilroy_semi_bold)
                textSize = 14f
                setTextColor(getCompatColor(R.color.faded_pink))
                isAllCaps = true
                gravity = Gravity.CENTER
                textAlignment = TextView.TEXT_ALIGNMENT_CENTER
                background = ShapeWithStrokeDrawable(
                    shape = OvalShape(),
                    fillColor = getCompatColor(android.R.color.white),
                    strokeColor = getCompatColor(R.color.powder_pink),
                    strokeWidth = dpF(1)
                )
            }
        }

        /**
         * Row index position / 5 selects a Calendar day constant that indexes the weekdays array.
         * Only the first character is shown. Example: 15 / 5 = 3 selects WEDNESDAY, giving
         * "mercredi", displayed as "M" because of isAllCaps. Names always come from the French
         * locale.
         */
        fun setText(position: Int) {
            (itemView as TextView).setText(
                DateFormatSymbols(Locale.FRANCE).weekdays[when (position / 5) {
                    1    -> Calendar.MONDAY
                    2    -> Calendar.TUESDAY
                    3    -> Calendar.WEDNESDAY
                    4    -> Calendar.THURSDAY
                    5    -> Calendar.FRIDAY
                    6    -> Calendar.SATURDAY
                    7    -> Calendar.SUNDAY
                    else -> throw IllegalStateException("Not a day of week $position")
                }][0].toString()
            )
        }
    }

    class RowViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        companion object {
            fun create(parent: ViewGroup): RowViewHolder {
                // The checkable cell view used for every ROW position; its state and listener are
                // set in onBindViewHolder.
                return parent.context.run { CheckableCalendarItemView(this) }.let(::RowViewHolder)
            }
        }
    }

    /**
     * An unknown view type throws instead of returning a holder.
     */
    private fun createHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        EMPTY_ROW       -> EmptyViewHolder.create(parent)
        COLUMN_HEADER   -> ColumnHeaderViewHolder.create(parent)
        LINE_HEADER     -> LineHeaderViewHolder.create(parent)
        ROW             -> RowViewHolder.create(parent)
        else            -> throw IllegalStateException("Not a valid type")
    }


    /**
     * Adds per-type spacing, given as left, top, right and bottom in dp, around each grid cell.
     */
    class Decoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)

            when (parent.getChildViewHolder(view).itemViewType) {
                // The header row gets a 32dp top offset, separating it from content above; the day
                // rows use only 4dp.
                EMPTY_ROW     -> outRect.set(view.dp(12), view.dp(32), view.dp(24), view.dp(8))
                COLUMN_HEADER -> outRect.set(view.dp(12), view.dp(32), view.dp(12), view.dp(8))
                LINE_HEADER   -> outRect.set(view.dp(12), view.dp(4), view.dp(40), view.dp(4))
                ROW           -> outRect.set(view.dp(20), view.dp(4), view.dp(20), view.dp(4))
            }
        }

    }

    companion object {
        private const val EMPTY_ROW = 0
        private const val COLUMN_HEADER = 1
        private const val LINE_HEADER = 2
        private const val ROW = 3
        /**
         * 40 = 8 rows × 5 columns.
         */
        private const val ITEM_COUNT = 40
    }
}
