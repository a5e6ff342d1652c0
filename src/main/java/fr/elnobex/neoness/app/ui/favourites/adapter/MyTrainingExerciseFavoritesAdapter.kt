/*
 * Builds a favourites screen as a vertical list of up to three sections: programs, then trainings,
 * then exercises. Each section is a header text followed by one horizontally scrolling row. Only
 * non-empty lists get a section, so getItemCount, getItemViewType and onBindViewHolder each work
 * out the same ordered set of present sections and index it by position. Header holders report
 * clicks as a row type constant through onSeeAllFavoritesClickListener, while each row holder
 * installs a nested adapter over the whole matching list. Replacing a list or deleting an item
 * triggers a full rebind, since section positions shift whenever a list becomes empty.
 */
package fr.elnobex.neoness.app.ui.favourites.adapter

import android.annotation.SuppressLint
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.detail.exercise.adapter.SuggestedTrainingAdapter
import fr.elnobex.neoness.app.ui.main.profile.adapter.MinimalExerciseAdapter
import fr.elnobex.neoness.app.ui.main.training.adapter.IndividualExerciseAdapter
import fr.elnobex.neoness.app.ui.program.adapter.ProgramsAdapter
import fr.elnobex.neoness.app.view.PagerIndicatorDecoration
import fr.elnobex.neoness.app.view.extension.dp
import fr.elnobex.neoness.app.view.extension.getCompatColor
import fr.elnobex.neoness.app.view.extension.getCompatFont
import fr.elnobex.neoness.data.model.MinimalExercise
import fr.elnobex.neoness.data.model.MinimalTraining
import fr.elnobex.neoness.data.model.Program

class MyTrainingExerciseFavoritesAdapter(
    private val programsClickListener: (Program, Int) -> Unit,
    private val trainingClickListener: (MinimalTraining, Int) -> Unit,
    private val trainingFavoriteListener: (MinimalTraining, Int) -> Unit,
    private val exerciseListener: IndividualExerciseAdapter.ExerciseListener,
    private val onSeeAllFavoritesClickListener: (Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Assigning a new list redraws everything, because filling or emptying a list adds or removes
     * a whole two-item section.
     */
    var programs = mutableListOf<Program>()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var exercises = mutableListOf<MinimalExercise>()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var trainings = mutableListOf<MinimalTraining>()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Worked example: with programs empty and the other two lists filled, items is
     * [ROW_TRAINING_TYPE, ROW_EXERCISE_TYPE], so positions 0 to 3 give header, training row,
     * header, exercise row. The order of the three checks must match onBindViewHolder, or headers
     * would get the wrong titles.
     */
    override fun getItemViewType(position: Int): Int {
        val items = mutableListOf<Int>()
        if (programs.isNotEmpty()) {
            items.add(ROW_PROGRAM_TYPE)
        }

        if (trainings.isNotEmpty()) {
            items.add(ROW_TRAINING_TYPE)
        }

        if (exercises.isNotEmpty()) {
            items.add(ROW_EXERCISE_TYPE)
        }
        // Even positions are section headers, odd positions the matching rows
        return when (position) {
            0 -> HEADER_TYPE
            1 -> items[0]
            2 -> HEADER_TYPE
            3 -> items[1]
            4 -> HEADER_TYPE
            5 -> items[2]
            else -> throw IllegalStateException("Out of bound")
        }
    }

    /**
     * All three row types share RowViewHolder, a bare RecyclerView; which nested adapter it gets
     * is decided at bind time from itemViewType.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return when (viewType) {
            HEADER_TYPE -> HeaderViewHolder.create(parent)
            ROW_EXERCISE_TYPE -> RowViewHolder.create(parent)
            ROW_TRAINING_TYPE -> RowViewHolder.create(parent)
            ROW_PROGRAM_TYPE -> RowViewHolder.create(parent)
            else -> throw IllegalArgumentException("Invalid viewType $viewType")
        }
    }

    /**
     * Each non-empty list adds one header and one row, so the count is 0, 2, 4 or 6, which keeps
     * positions within the 0 to 5 range that getItemViewType handles.
     */
    override fun getItemCount(): Int =
        (if (programs.isEmpty()) 0 else 2) +
                (if (exercises.isEmpty()) 0 else 2) +
                (if (trainings.isEmpty()) 0 else 2)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Rebuilds the same ordered section list as getItemViewType, so a header can look up which
        // section it introduces.
        val items = mutableListOf<Int>()
        if (programs.isNotEmpty()) {
            items.add(ROW_PROGRAM_TYPE)
        }
        if (trainings.isNotEmpty()) {
            items.add(ROW_TRAINING_TYPE)
        }

        if (exercises.isNotEmpty()) {
            items.add(ROW_EXERCISE_TYPE)
        }

        when (holder.itemViewType) {
            HEADER_TYPE -> {
                // A header at position p belongs to section items[p / 2]; with only trainings and
                // exercises present, position 2 gives the exercise header.
                val type = when (position) {
                    0 -> items[0]
                    2 -> items[1]
                    4 -> items[2]
                    else -> throw IllegalStateException("Out of bound")
                }

                val title = when (type) {
                    ROW_EXERCISE_TYPE -> R.string.my_profile_tab_favorite_exercise_header
                    ROW_TRAINING_TYPE -> R.string.my_profile_tab_favorite_training_header
                    ROW_PROGRAM_TYPE -> R.string.my_profile_tab_favorite_program_header
                    else -> throw IllegalArgumentException("Not a header for $position")
                }
                (holder as HeaderViewHolder).bind(title, onSeeAllFavoritesClickListener)
            }
            // Row holders receive the full list for their section, not a single item.
            ROW_EXERCISE_TYPE -> {
                (holder as RowViewHolder).bindExercises(exercises, exerciseListener)
            }
            ROW_TRAINING_TYPE -> {
                (holder as RowViewHolder).bindTrainings(trainings, trainingClickListener, trainingFavoriteListener)
            }
            ROW_PROGRAM_TYPE -> {
                (holder as RowViewHolder).bindProgram(programs, programsClickListener)
            }
            else -> throw IllegalStateException("Out of bound")
        }
    }

    /**
     * Removing in place bypasses the setter, so notification happens here. If the list becomes
     * empty, its section disappears and later sections move up by two positions.
     */
    fun deleteExercise(exercise: MinimalExercise) {
        exercises.remove(exercise)
        this.notifyDataSetChanged()
    }

    fun deleteTraining(training: MinimalTraining) {
        trainings.remove(training)
        this.notifyDataSetChanged()
    }

    fun deleteProgram(program: Program) {
        programs.remove(program)
        this.notifyDataSetChanged()
    }

    /**
     * A text view acting as a clickable section title with a trailing chevron.
     */
    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        @Suppress("IMPLICIT_CAST_TO_ANY")
        fun bind(textRes: Int, onSeeAllFavoritesClickListener: (Int) -> Unit) {
            (itemView as AppCompatTextView).run {
                setText(textRes)
                // The click reports a row type rather than the title, mapped back from the string
                // resource; an unmatched resource falls back to ROW_PROGRAM_TYPE.
                setOnClickListener {
                    Log.d("HeaderViewHolder", "bind: $textRes")
                    onSeeAllFavoritesClickListener(
                        when (textRes) {
                            R.string.my_profile_tab_favorite_exercise_header -> ROW_EXERCISE_TYPE
                            R.string.my_profile_tab_favorite_training_header -> ROW_TRAINING_TYPE
                            R.string.my_profile_tab_favorite_program_header -> ROW_PROGRAM_TYPE
                            else -> ROW_PROGRAM_TYPE
                        }
                    )
                }
                setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_chevron_right_grey, 0)
            }
        }

        companion object {
            /**
             * Styles the header in code: bold font, black 20sp text, and 16dp padding on start,
             * top and end with none below.
             */
            @SuppressLint("ResourceAsColor")
            fun create(parent: ViewGroup): HeaderViewHolder = HeaderViewHolder(
                AppCompatTextView(parent.context).apply {
                    layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
                    typeface = getCompatFont(R.font.gilroy_bold)
                    setTextColor(getCompatColor(android.R.color.black))
                    textSize = 20f
                    isAllCaps = false
                    setPadding(dp(16), dp(16), dp(16), 0)
                }
            )
        }
    }

    class RowViewHolder(
        itemView: RecyclerView
    ) : RecyclerView.ViewHolder(itemView) {

        /**
         * Each bind replaces the layout manager and nested adapter and hands the adapter a copy of
         * the list, so later in-place edits to the outer list do not reach the nested data.
         */
        fun bindExercises(exercises: List<MinimalExercise>, exerciseListener: IndividualExerciseAdapter.ExerciseListener) {
            (itemView as RecyclerView).run {
                layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                val adapter = MinimalExerciseAdapter(exerciseListener).also {
                    this.adapter = it
                }
                adapter.data = exercises.toMutableList()
                // A recycled holder keeps its decorations, so the indicator is added only on the
                // first bind to avoid stacking duplicates.
                if (itemDecorationCount == 0) {
                    addItemDecoration(PagerIndicatorDecoration(allSpacing = true))
                }
                // PagerSnapHelper.attachToRecyclerView throws if another OnFlingListener is
                // already set, and a recycled view keeps the one from its first bind, so the
                // helper is attached only once.
                if (onFlingListener == null) {
                    PagerSnapHelper().attachToRecyclerView(this)
                }
            }
        }

        /**
         * Same setup as bindExercises, with a SuggestedTrainingAdapter driven by both the click
         * and favourite callbacks.
         */
        fun bindTrainings(trainings: List<MinimalTraining>, trainingClickListener: (MinimalTraining, Int) -> Unit, favoriteListener: (MinimalTraining, Int) -> Unit) {
            (itemView as RecyclerView).run {
                layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                val adapter = SuggestedTrainingAdapter(trainingClickListener, favoriteListener).also {
                    this.adapter = it
                }
                adapter.data = trainings.toMutableList()
                if (itemDecorationCount == 0) {
                    addItemDecoration(PagerIndicatorDecoration(allSpacing = true))
                }
                if (onFlingListener == null) {
                    PagerSnapHelper().attachToRecyclerView(this)
                }
            }
        }

        fun bindProgram(program: List<Program>, programClickListener: (Program, Int) -> Unit) {
            (itemView as RecyclerView).run {
                layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                val adapter = ProgramsAdapter(programClickListener, false).also {
                    this.adapter = it
                }
                adapter.data = program.toMutableList()
                if (itemDecorationCount == 0) {
                    addItemDecoration(PagerIndicatorDecoration(allSpacing = true))
                }
                if (onFlingListener == null) {
                    PagerSnapHelper().attachToRecyclerView(this)
                }
            }
        }

        companion object {

            fun create(parent: ViewGroup): RowViewHolder = RowViewHolder(
                RecyclerView(parent.context).apply {
                    layoutParams = ViewGroup.LayoutParams(
                        MATCH_PARENT,
                        WRAP_CONTENT
                    )
                }
            )
        }
    }

    /**
     * View type ids; the three row values are also what onSeeAllFavoritesClickListener receives
     * from header clicks.
     */
    companion object {
        private const val HEADER_TYPE = 0
        private const val ROW_EXERCISE_TYPE = 1
        private const val ROW_TRAINING_TYPE = 2
        private const val ROW_PROGRAM_TYPE = 3
    }
}
