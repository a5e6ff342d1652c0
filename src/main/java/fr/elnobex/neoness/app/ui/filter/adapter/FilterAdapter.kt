/*
 * Shows a list of filter categories, each rendered as a row of chips or as a level/intensity
 * indicator, and reports which category the user tapped. Assigning the adapter's list appends the
 * categories that fit the filter type given at construction. The update methods store each
 * category's current selection on the shared enum entry, and binding reads it back. Because enum
 * entries are singletons, these selections are shared by every adapter instance and outlive any
 * single adapter. The nested decoration draws a thin divider under each visible row.
 */
package fr.elnobex.neoness.app.ui.filter.adapter

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipDrawable
import com.google.android.material.chip.ChipGroup
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.view.IntensityIndicator
import fr.elnobex.neoness.app.view.MainDifficultyIndicator
import fr.elnobex.neoness.app.view.extension.dp
import fr.elnobex.neoness.app.view.extension.getCompatColor
import fr.elnobex.neoness.app.view.extension.getFilterChip
import fr.elnobex.neoness.app.view.extension.setTextAppearanceCompat
import fr.elnobex.neoness.app.viewmodel.FilterType
import fr.elnobex.neoness.data.model.MinimalMachine
import fr.elnobex.neoness.data.model.ProfilingClub
import fr.elnobex.neoness.data.model.ProfilingItem
import fr.elnobex.neoness.data.model.ScheduleDay
import java.text.DateFormatSymbols
import java.util.Locale

/**
 * filterType is matched against the FilterType.*.filterType strings in the list setter.
 * filterTrainingCategory only matters for the training branch, and its default of -1 excludes
 * nothing there. listener receives the tapped category.
 */
class FilterAdapter(
    private val filterType: String,
    private val filterTrainingCategory: Int = -1,
    val listener: (filterChoice: FilterChoice) -> Unit
) : RecyclerView.Adapter<FilterAdapter.FilterViewHolder>() {

    /**
     * The setter keeps the caller's list and appends to it, so entries already in the assigned
     * list stay in front of the appended ones. An unmatched filterType leaves the list unchanged.
     * The setter never notifies the adapter, so assign before the list is first displayed or
     * refresh afterwards.
     */
    var data: MutableList<FilterChoice> = mutableListOf()
        set(value) {
            field = value
            when (filterType) {
                FilterType.Exercise.filterType -> {
                    field.add(FilterChoice.Club)
                    field.add(FilterChoice.Machine)
                    field.add(FilterChoice.BodyZone)
                    field.add(FilterChoice.Goal)
                    field.add(FilterChoice.Sport)
                    field.add(FilterChoice.Level)
                }
                FilterType.Machine.filterType -> {
                    field.add(FilterChoice.Club)
                    field.add(FilterChoice.BodyZone)
                    field.add(FilterChoice.Goal)
                    field.add(FilterChoice.Sport)
                    field.add(FilterChoice.Level)
                }
                FilterType.Training.filterType -> {
                    // Each category value drops one entry: 3 drops BodyZone, 1 Goal, 2 Sport, 4
                    // Duration and 5 TrainingPlace. With -1 all seven are added, in the order
                    // BodyZone, Goal, Sport, Speciality, Level, Duration, TrainingPlace.
                    if (filterTrainingCategory != 3) field.add(FilterChoice.BodyZone)
                    if (filterTrainingCategory != 1) field.add(FilterChoice.Goal)
                    if (filterTrainingCategory != 2) field.add(FilterChoice.Sport)
                    field.add(FilterChoice.Speciality)
                    field.add(FilterChoice.Level)
                    if (filterTrainingCategory != 4) field.add(FilterChoice.Duration)
                    if (filterTrainingCategory != 5) field.add(FilterChoice.TrainingPlace)
                }
                FilterType.GroupCourse.filterType -> {
                    field.add(FilterChoice.Club)
                    field.add(FilterChoice.Activity)
                    field.add(FilterChoice.Intensity)
                    field.add(FilterChoice.TimeSlot)
                    field.add(FilterChoice.Goal)
                }
                FilterType.FreeGroupCourse.filterType -> {
                    field.add(FilterChoice.Club)
                    field.add(FilterChoice.TimeSlot)
                }
            }
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterViewHolder =
        FilterViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.holder_filter, parent, false)
        )

    override fun getItemCount(): Int = data.size

    /**
     * Removes Speciality if present and does nothing otherwise. There is no notify call here, so
     * the caller must refresh the list for the row to disappear.
     */
    fun hideSpeciality() {
        val specialityIndex = data.indexOf(FilterChoice.Speciality)
        if (specialityIndex >= 0)
            data.removeAt(specialityIndex)
    }

    /**
     * Like the other plain update methods, this only writes the selection onto the enum entry
     * without notifying. The new value shows on the next bind of that row.
     */
    fun updateClubs(data: List<ProfilingClub>) {
        FilterChoice.Club.data = data
    }

    fun updateBodyZones(data: List<ProfilingItem>) {
        FilterChoice.BodyZone.data = data
    }

    fun updateGoals(data: List<ProfilingItem>) {
        FilterChoice.Goal.data = data
    }

    fun updateSports(data: List<ProfilingItem>) {
        FilterChoice.Sport.data = data
    }

    /**
     * Speciality is put back at index 2 only when missing, which matches its training-list
     * position after BodyZone and Goal when both are present. The list needs at least two entries,
     * or add(2, ...) throws IndexOutOfBoundsException.
     */
    fun updateSpecialities(data: List<ProfilingItem>) {
        if (this.data.indexOf(FilterChoice.Speciality) < 0)
            this.data.add(2, FilterChoice.Speciality)
        FilterChoice.Speciality.data = data
    }

    fun updateActivities(data: List<ProfilingItem>) {
        FilterChoice.Activity.data = data
    }

    fun updateTrainingPlaces(data: List<ProfilingItem>) {
        FilterChoice.TrainingPlace.data = data
    }

    fun updateMachines(data: List<MinimalMachine>) {
        FilterChoice.Machine.data = data
    }

    /**
     * Group courses store the value on Intensity and every other filter type stores it on Level.
     * This is the only update method that triggers a full rebind.
     */
    fun updateLevel(level: Int, filterType: String) {
        if (filterType == FilterType.GroupCourse.filterType) FilterChoice.Intensity.data = level
        else FilterChoice.Level.data = level
        notifyDataSetChanged()
    }

    /**
     * The Long is read back in bindUi through ScheduleDay.deserialize, and zero or a negative
     * value shows the "all" chip.
     */
    fun updateTimeSet(filterSchedule: Long) {
        FilterChoice.TimeSlot.data = filterSchedule
    }

    fun updateDuration(data: List<ProfilingItem>) {
        FilterChoice.Duration.data = data
    }

    /**
     * The click handler reads data[position] when tapped, using the position captured at bind
     * time, so it reports whatever entry sits there at click time.
     */
    override fun onBindViewHolder(holder: FilterViewHolder, position: Int) {
        holder.bindUi(data[position])
        holder.itemView.setOnClickListener {
            listener.invoke(data[position])
        }
    }

    /**
     * data is untyped, and bindUi decides how to read it. It is cast to a List of ProfilingClub
     * for Club, a List of MinimalMachine for Machine, a List of ProfilingItem for the other list
     * entries, an Int for Level and Intensity, and a Long for TimeSlot. emptyTextRes is the label
     * shown when nothing is selected.
     */
    enum class FilterChoice(val titleRes: Int, open var data: Any?, val emptyTextRes: Int) {
        Club(R.string.filter_attribute_club_label, null, R.string.all_label_type1),
        Activity(R.string.filter_attribute_activity_label, null, R.string.all_label_type1),
        Machine(R.string.filter_attribute_machine_label, null, R.string.all_label_type2),
        Sport(R.string.filter_attribute_sport_label, null, R.string.all_label_type2),
        Speciality(R.string.filter_attribute_speciality_label, null, R.string.all_label_type2),
        Goal(R.string.filter_attribute_goals_label, null, R.string.all_label_type1),
        BodyZone(R.string.filter_attribute_body_part_label, null, R.string.all_label_type2),
        Duration(R.string.training_filter_title_duration, null, R.string.all_label_type1),
        Level(R.string.filter_attribute_level_label, null, R.string.all_label_type1),
        TrainingPlace(R.string.filter_attribute_place_label, null, R.string.all_label_type1),
        Intensity(R.string.filter_attribute_intensity_label, null, R.string.all_label_type1),
        TimeSlot(R.string.filter_attribute_time_slot_label, null, R.string.all_label_type1)
    }

    class FilterViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {

        /**
         * Every bind first resets the chip group and both indicators, because holders are recycled
         * across categories. It then fills list with chip labels, and the shared loop at the end
         * turns those labels into chips.
         */
        fun bindUi(filterChoice: FilterChoice) {

            itemView.findViewById<AppCompatTextView>(R.id.filter_header_text_view)
                .setText(itemView.context.getString(filterChoice.titleRes))

            // Clearing the chips is required; otherwise a recycled holder would keep chips from
            // the category it showed before.
            itemView.findViewById<ChipGroup>(R.id.filter_details_chip_group).removeAllViews()
            itemView.findViewById<ChipGroup>(R.id.filter_details_chip_group).visibility =
                View.VISIBLE
            itemView.findViewById<MainDifficultyIndicator>(R.id.filter_level_indicator).visibility =
                View.GONE
            itemView.findViewById<IntensityIndicator>(R.id.filter_intensity_indicator).visibility =
                View.GONE

            var list = mutableListOf<String>()
            list.clear()
            when (filterChoice) {
                FilterChoice.Club -> {
                    // Each club becomes one "city name" chip. A null or empty list yields a single
                    // chip with the category's "all" text.
                    if (filterChoice.data != null && (filterChoice.data as List<ProfilingClub>).isNotEmpty()) {
                        (filterChoice.data as List<ProfilingClub>).forEach {
                            list.add("${it.city} ${it.name}")
                        }
                    } else {
                        val everythingString = itemView.context.getString(filterChoice.emptyTextRes)
                        list.add(everythingString)
                    }
                }
                FilterChoice.Goal,
                FilterChoice.BodyZone,
                FilterChoice.Sport,
                FilterChoice.Duration,
                FilterChoice.TrainingPlace,
                FilterChoice.Speciality,
                FilterChoice.Activity -> {
                    // All of these categories hold a list of ProfilingItem and show one chip per
                    // item name.
                    if (filterChoice.data != null && (filterChoice.data as List<ProfilingItem>).isNotEmpty()) {
                        (filterChoice.data as List<ProfilingItem>).forEach {
                            list.add(it.name)
                        }
                    } else {
                        val everythingString = itemView.context.getString(filterChoice.emptyTextRes)
                        list.add(everythingString)
                    }
                }
                FilterChoice.Machine -> {
                    if (filterChoice.data != null && (filterChoice.data as List<MinimalMachine>).isNotEmpty()) {
                        (filterChoice.data as List<MinimalMachine>).forEach {
                            list.add(it.name)
                        }
                    } else {
                        val everythingString = itemView.context.getString(filterChoice.emptyTextRes)
                        list.add(everythingString)
                    }
                }
                // Level swaps the chip group for the difficulty indicator. When data is not an
                // Int, the level falls back to 1. list stays empty, so the final loop adds no
                // chips.
                FilterChoice.Level -> {
                    itemView.findViewById<MainDifficultyIndicator>(R.id.filter_level_indicator).visibility =
                        View.VISIBLE
                    itemView.findViewById<ChipGroup>(R.id.filter_details_chip_group).visibility =
                        View.GONE
                    val levelIndicator =
                        itemView.findViewById<MainDifficultyIndicator>(R.id.filter_level_indicator)
                    (filterChoice.data as? Int)?.let { levelIndicator.level = it }
                        ?: levelIndicator.run { level = 1 }
                    // Each indicator child gets fresh 20dp-square layout params with 4dp margins
                    // on every side.
                    levelIndicator.children.forEach {
                        val lp = LinearLayoutCompat.LayoutParams(it.dp(20), it.dp(20))
                        val margin = it.dp(4)
                        lp.setMargins(margin, margin, margin, margin)
                        it.layoutParams = lp
                    }
                }
                // Intensity follows the same path as Level with its own indicator, falling back to
                // 1 as well, but without resizing the children.
                FilterChoice.Intensity -> {
                    itemView.findViewById<IntensityIndicator>(R.id.filter_intensity_indicator).visibility =
                        View.VISIBLE
                    itemView.findViewById<ChipGroup>(R.id.filter_details_chip_group).visibility =
                        View.GONE
                    val levelIndicator =
                        itemView.findViewById<IntensityIndicator>(R.id.filter_intensity_indicator)
                    (filterChoice.data as? Int)?.let { levelIndicator.level = it }
                        ?: levelIndicator.run { level = 1 }
                }
                // Time slots add chips to the group directly instead of going through list. Only
                // the empty case below adds a label to list for the shared loop.
                FilterChoice.TimeSlot -> {
                    itemView.findViewById<ChipGroup>(R.id.filter_details_chip_group).removeAllViews()

                    val listSlotString = mutableListOf<Map<String, String>>()

                    val times = filterChoice.data as? Long
                    // A null (non-Long) value is treated as 0, so both it and any value ≤ 0 show
                    // the "all" chip.
                    if ((times ?: 0L) > 0L) {
                        val scheduleDays = ScheduleDay.deserialize(filterChoice.data as Long)

                        val chipGroup =
                            itemView.findViewById<ChipGroup>(R.id.filter_details_chip_group)
                        var indexer = 0
                        scheduleDays.forEach {
                            // Sunday-first day numbering (1 = Sunday) to Monday-first (7 = Sunday)
                            val day = if (it.day == 1) 7 else it.day - 1
                            // For each day, the morning, noon, afternoon and evening flags are
                            // checked in that order. Each set flag adds one chip labelled "weekday
                            // period", so a day with all four flags yields four chips in that
                            // order.
                            if (it.morning) {
                                var slot = String.format(
                                    "%s %s",
                                    getWeekDayText(day),
                                    chipGroup.resources.getString(R.string.profiling_calendar_period_morning)
                                )
                                if (slot.isNotEmpty())
                                    // Only the first character is title-cased with the default
                                    // locale, so a label beginning with a lowercase weekday name
                                    // gets an uppercase first letter.
                                    slot = "${if (slot[0].isLowerCase()) slot[0].titlecase(Locale.getDefault()) else slot[0].toString()}${
                                        slot.substring(1)
                                    }"
                                // indexer counts slots across all days, so keys run
                                // coursco_availability1, coursco_availability2 and so on, in the
                                // order the chips are added.
                                indexer++
                                listSlotString.add(mutableMapOf("coursco_availability${indexer}" to slot))
                                // Slot chips take their styling from the getFilterChip extension
                                // rather than from the XML chip drawable used in the shared loop
                                // below.
                                val chip = Chip(chipGroup.context).apply {
                                    getFilterChip()
                                }
                                chip.text = slot
                                chipGroup.addView(chip)
                            }
                            // Same labelling, capitalisation, key numbering and chip creation as
                            // the morning branch, using the lunch-time period label.
                            if (it.noon) {
                                var slot = String.format(
                                    "%s %s",
                                    getWeekDayText(day),
                                    chipGroup.resources.getString(R.string.profiling_calendar_period_lunchTime)
                                )
                                if (slot.isNotEmpty())
                                    slot = "${if (slot[0].isLowerCase()) slot[0].titlecase(Locale.getDefault()) else slot[0].toString()}${
                                        slot.substring(1)
                                    }"
                                indexer++
                                listSlotString.add(mutableMapOf("coursco_availability${indexer}" to slot))
                                val chip = Chip(chipGroup.context).apply {
                                    getFilterChip()
                                }
                                chip.text = slot
                                chipGroup.addView(chip)
                            }
                            // Same as the morning branch, with the afternoon period label.
                            if (it.afternoon) {
                                var slot = String.format(
                                    "%s %s",
                                    getWeekDayText(day),
                                    chipGroup.resources.getString(R.string.profiling_calendar_period_afternoon)
                                )
                                if (slot.isNotEmpty())
                                    slot = "${if (slot[0].isLowerCase()) slot[0].titlecase(Locale.getDefault()) else slot[0].toString()}${
                                        slot.substring(1)
                                    }"
                                indexer++
                                listSlotString.add(mutableMapOf("coursco_availability${indexer}" to slot))
                                val chip = Chip(chipGroup.context).apply {
                                    getFilterChip()
                                }
                                chip.text = slot
                                chipGroup.addView(chip)
                            }
                            // Same as the morning branch, with the evening period label.
                            if (it.evening) {
                                var slot = String.format(
                                    "%s %s",
                                    getWeekDayText(day),
                                    chipGroup.resources.getString(R.string.profiling_calendar_period_evening)
                                )
                                if (slot.isNotEmpty())
                                    slot = "${if (slot[0].isLowerCase()) slot[0].titlecase(Locale.getDefault()) else slot[0].toString()}${
                                        slot.substring(1)
                                    }"
                                indexer++
                                listSlotString.add(mutableMapOf("coursco_availability${indexer}" to slot))
                                val chip = Chip(chipGroup.context).apply {
                                    getFilterChip()
                                }
                                chip.text = slot
                                chipGroup.addView(chip)
                            }
                        }
                    } else {
                        val everythingString = itemView.context.getString(filterChoice.emptyTextRes)
                        list.add(everythingString)
                    }
                }
                else -> {

                }
            }
            // Shared path: each collected label becomes a wrap-width, 40dp-high chip styled from
            // the chip XML resource and the chip text appearance. When list is empty, nothing is
            // added here.
            val chipGroup = itemView.findViewById<ChipGroup>(R.id.filter_details_chip_group)
            list.forEach { title ->
                val chip = Chip(chipGroup.context).apply {
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        dp(40)
                    )
                    setChipDrawable(
                        ChipDrawable.createFromResource(
                            context,
                            R.xml.chip_main_exercise_body_zone
                        )
                    )
                    setTextAppearanceCompat(R.style.Neoness_Details_TextAppearance_Chip)
                }
                chip.text = title
                chipGroup.addView(chip)
            }
        }

        /**
         * Converts Monday-first numbering (1 = Monday … 7 = Sunday) into indices of
         * DateFormatSymbols.weekdays, which starts at Sunday at index 1 and leaves index 0 empty.
         * For example, 1 gives weekDays[2] (Monday) and 7 gives weekDays[1] (Sunday). Names always
         * come from the French locale, whatever the device locale. Any value outside 1..7 throws.
         */
        private fun getWeekDayText(dayCount: Int): String {
            val symbol = DateFormatSymbols(Locale.FRANCE)
            val weekDays = symbol.weekdays
            return when (dayCount) {
                1 -> weekDays[2]
                2 -> weekDays[3]
                3 -> weekDays[4]
                4 -> weekDays[5]
                5 -> weekDays[6]
                6 -> weekDays[7]
                7 -> weekDays[1]
                else -> throw IllegalStateException("Not a day of week $dayCount")
            }
        }

    }

    /**
     * Draws a 1dp horizontal line under every visible child, inset 16dp from the left edge and
     * 16dp from the right padding edge. It is drawn over the children, so it is not hidden behind
     * them.
     */
    class Decoration : RecyclerView.ItemDecoration() {

        val paint: Paint = Paint().apply {
            isAntiAlias = true
        }

        override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            // The colour is re-read on every draw pass from the RecyclerView's own context.
            paint.color = parent.getCompatColor(R.color.very_light_pink)
            val right: Int = parent.width - parent.paddingRight
            val childCount = parent.childCount
            for (i in 0 until childCount) {
                val child: View = parent.getChildAt(i)
                val params = child.layoutParams as RecyclerView.LayoutParams
                // The line starts just below the child's bottom margin, so it sits in the gap
                // between rows rather than on the row itself.
                val top: Int = child.bottom + params.bottomMargin
                val bottom: Int = top + child.dp(1)
                val rect =
                    Rect(child.dp(16), top, right - child.dp(16), bottom)
                // The save/restore pair around the draw keeps any canvas state changes from
                // leaking into other drawing.
                c.save()
                c.drawRect(rect, paint)
                c.restore()
            }
        }

    }
}
