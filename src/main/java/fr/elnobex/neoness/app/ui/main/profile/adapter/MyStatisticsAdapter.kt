/*
 * Turns a Statistics object into a horizontal row of cards, one per statistic worth showing.
 * Setting `statistics` rebuilds `data`, the ordered list of StatisticsChoice cards. Each card's
 * holder then reads the matching field again from `statistics` to fill the title, description and
 * icon. StatisticsChoice supplies the resources for each card, and MyStatisticsItemDecoration
 * spaces the cards with wider outer margins.
 */
package fr.elnobex.neoness.app.ui.main.profile.adapter

import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.view.extension.dp
import fr.elnobex.neoness.data.model.Statistics
import java.util.Locale

class MyStatisticsAdapter : RecyclerView.Adapter<MyStatisticsAdapter.MyStatisticsViewHolder>() {

    /**
     * Only the statistics setter fills this list; it clears it before adding the new cards.
     */
    var data: MutableList<StatisticsChoice> = mutableListOf()

    /**
     * Cards are added in a fixed order, only for counts that are present and positive, plus a
     * non-null most visited club. For example, entries 3, group courses 0, trainings null, a most
     * visited club and 2 clubs visited give Entries, MostVisitedClub, VisitedClub. A null value
     * leaves the list empty.
     */
    var statistics: Statistics? = null
        set(value) {
            field = value
            data.clear()

            statistics?.let { statistic ->
                if (statistic.daySinceLastEntryCount != null && (statistics?.daySinceLastEntryCount
                        ?: 0) > 0
                ) {
                    data.add(StatisticsChoice.DaySinceLastEntry)
                }

                if (statistics?.entriesCount != null && (statistics?.entriesCount ?: 0) > 0) {
                    data.add(StatisticsChoice.Entries)
                }

                if (statistics?.groupCoursesCount != null && (statistics?.groupCoursesCount
                        ?: 0) > 0
                ) {
                    data.add(StatisticsChoice.GroupCourses)
                }

                if (statistics?.trainingDoneCount != null && (statistics?.trainingDoneCount
                        ?: 0) > 0
                ) {
                    data.add(StatisticsChoice.TrainingDone)
                }

                if (statistics?.mostVisitedClub != null && statistics?.mostVisitedClub != null) {
                    data.add(StatisticsChoice.MostVisitedClub)
                }

                if (statistics?.clubVisitedCount != null && (statistics?.clubVisitedCount ?: 0) > 0) {
                    data.add(StatisticsChoice.VisitedClub)
                }
            }

            notifyDataSetChanged()

        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyStatisticsViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.holder_my_statistics, parent, false)
        return MyStatisticsViewHolder(view)
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: MyStatisticsViewHolder, position: Int) {
        // Each holder gets the whole Statistics object, not just its own value, and picks the
        // field by the card's choice.
        holder.bindUi(data[position], statistics)
    }

    class MyStatisticsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Nothing is bound when statistics is null. The description is first set from textRes, and
         * five of the six branches then overwrite it with the singular or plural text for their
         * count.
         */
        fun bindUi(
            statisticsChoice: StatisticsChoice,
            statistics: Statistics?
        ) {
            with(itemView) {
                statistics?.let { statistic ->

                    // Description
                    findViewById<AppCompatTextView>(R.id.descTextView).text =
                        context.getString(statisticsChoice.textRes)

                    // Other
                    when (statisticsChoice) {
                        StatisticsChoice.DaySinceLastEntry -> {
                            // The title uses the plurals resource, with the day count as both the
                            // quantity and the format argument, uppercased with the French locale.
                            // The setter adds this card only for counts above zero.
                            if ((statistic.daySinceLastEntryCount ?: 0) > 0) {
                                // Title
                                findViewById<AppCompatTextView>(R.id.titleTextView).text =
                                    resources.getQuantityString(
                                        statisticsChoice.titleRes,
                                        statistic.daySinceLastEntryCount ?: 0,
                                        statistic.daySinceLastEntryCount
                                    )
                                        .toUpperCase(Locale.FRANCE)
                            } else {
                                // Title
                                findViewById<AppCompatTextView>(R.id.titleTextView).text =
                                    context.getString(R.string.my_statistics_nb_day_last_entry_count_text_zero, 0)
                            }

                            // Description
                            findViewById<AppCompatTextView>(R.id.descTextView).text =
                                context.getString(getQuantityBasedString(statistic.daySinceLastEntryCount, statisticsChoice))

                        }
                        // The title is the club's city and name, each uppercased and joined by a
                        // space; the description uses textRes whatever the count.
                        StatisticsChoice.MostVisitedClub -> {
                            // Title
                            findViewById<AppCompatTextView>(R.id.titleTextView).text =
                                "${statistic.mostVisitedClub?.city?.toUpperCase(Locale.FRANCE)} ${statistic.mostVisitedClub?.name?.toUpperCase(
                                    Locale.FRANCE
                                )}"

                            // Description
                            findViewById<AppCompatTextView>(R.id.descTextView).text =
                                context.getString(statisticsChoice.textRes)
                        }
                        // Count cards show the raw number as the title and pick the singular or
                        // plural description from the same count.
                        StatisticsChoice.VisitedClub -> {
                            // Title
                            findViewById<AppCompatTextView>(R.id.titleTextView).text =
                                statistic.clubVisitedCount.toString()

                            // Description
                            findViewById<AppCompatTextView>(R.id.descTextView).text =
                                context.getString(getQuantityBasedString(statistic.clubVisitedCount, statisticsChoice))
                        }
                        StatisticsChoice.TrainingDone -> {
                            // Title
                            findViewById<AppCompatTextView>(R.id.titleTextView).text =
                                statistic.trainingDoneCount.toString()

                            // Description
                            findViewById<AppCompatTextView>(R.id.descTextView).text =
                                context.getString(getQuantityBasedString(statistic.trainingDoneCount, statisticsChoice))
                        }
                        StatisticsChoice.GroupCourses -> {
                            // Title
                            findViewById<AppCompatTextView>(R.id.titleTextView).text =
                                statistic.groupCoursesCount.toString()

                            // Description
                            findViewById<AppCompatTextView>(R.id.descTextView).text =
                                context.getString(getQuantityBasedString(statistic.groupCoursesCount, statisticsChoice))
                        }
                        StatisticsChoice.Entries -> {
                            // Title
                            findViewById<AppCompatTextView>(R.id.titleTextView).text =
                                statistic.entriesCount.toString()

                            // Description
                            findViewById<AppCompatTextView>(R.id.descTextView).text =
                                context.getString(getQuantityBasedString(statistic.entriesCount, statisticsChoice))
                        }
                    }

                    // Icon
                    findViewById<AppCompatImageView>(R.id.iconImageView).setImageResource(statisticsChoice.iconRes)

                }
            }
        }

        /**
         * Returns the plural resource only for quantities above 1; null, 0 and 1 all take the
         * singular. For example, 1 entry uses textRes and 2 entries use textResPlural.
         */
        private fun getQuantityBasedString(
            quantity: Int?,
            statisticsChoice: StatisticsChoice
        ): Int {
            return if ((quantity ?: 0) > 1) {
                statisticsChoice.textResPlural
            } else {
                statisticsChoice.textRes
            }
        }
    }

    /**
     * Gives every card 24 dp above and below, 24 dp at the row's two outer ends, and 5 dp beside
     * its neighbours. For example, the first card gets 24 dp on the left and 5 dp on the right.
     */
    class MyStatisticsItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            val largeSpacing = 24
            val smallSpacing = 5
            // A view without an adapter position gets -1 here, which matches neither end and takes
            // the middle spacing.
            val itemPosition = parent.getChildAdapterPosition(view)
            when {
                // Position 0 is checked before the last position, so a single card gets 24 dp on
                // the left and only 5 dp on the right.
                itemPosition == 0 -> {
                    outRect.set(
                        view.dp(largeSpacing),
                        view.dp(largeSpacing),
                        view.dp(smallSpacing),
                        view.dp(largeSpacing)
                    )
                }
                itemPosition == parent.adapter?.itemCount?.minus(1) -> {
                    outRect.set(
                        view.dp(smallSpacing),
                        view.dp(largeSpacing),
                        view.dp(largeSpacing),
                        view.dp(largeSpacing)
                    )
                }
                else -> {
                    outRect.set(
                        view.dp(smallSpacing),
                        view.dp(largeSpacing),
                        view.dp(smallSpacing),
                        view.dp(largeSpacing)
                    )
                }
            }
        }

    }

    /**
     * Resources for each card. Only DaySinceLastEntry reads titleRes, so the other constants leave
     * it 0, and DaySinceLastEntry uses one string for both its singular and plural description.
     */
    enum class StatisticsChoice {
        DaySinceLastEntry {
            override val titleRes: Int = R.plurals.my_statistics_nb_day_last_entry_count_text
            override val iconRes: Int = R.drawable.ic_img_calendar
            override val textRes: Int = R.string.my_statistics_nb_day_last_entry_text
            override val textResPlural: Int = R.string.my_statistics_nb_day_last_entry_text
        },
        Entries {
            override val titleRes: Int = 0
            override val iconRes: Int = R.drawable.ic_img_clubs
            override val textRes: Int = R.string.my_statistics_nb_entries_text
            override val textResPlural: Int = R.string.my_statistics_nb_entries_text_plural
        },
        GroupCourses {
            override val titleRes: Int = 0
            override val iconRes: Int = R.drawable.ic_img_trainings
            override val textRes: Int = R.string.my_statistics_nb_group_courses_text
            override val textResPlural: Int = R.string.my_statistics_nb_group_courses_text_plural
        },
        TrainingDone {
            override val titleRes: Int = 0
            override val iconRes: Int = R.drawable.ic_img_smartphone
            override val textRes: Int = R.string.my_statistics_nb_training_done_text
            override val textResPlural: Int = R.string.my_statistics_nb_training_done_text_plural
        },
        MostVisitedClub {
            override val titleRes: Int = 0
            override val iconRes: Int = R.drawable.ic_img_favourite_club
            override val textRes: Int = R.string.my_statistics_most_visited_club_text
            override val textResPlural: Int = R.string.my_statistics_most_visited_club_text_plural
        },
        VisitedClub {
            override val titleRes: Int = 0
            override val iconRes: Int = R.drawable.ic_img_clubs_verified
            override val textRes: Int = R.string.my_statistics_nb_club_visited_text
            override val textResPlural: Int = R.string.my_statistics_nb_club_visited_text_plural
        }
        ;

        abstract val titleRes: Int
        abstract val iconRes: Int
        abstract val textRes: Int
        abstract val textResPlural: Int

    }
}
