/*
 * Turns a list of training steps into one flat RecyclerView list and binds each entry to one of
 * four row kinds. Setting steps rebuilds data, which holds step-name strings, TrainingExercise
 * objects and Brake labels in display order, and getItemViewType picks a row kind from each
 * entry's runtime type. Binding reads the shared currentPosition to tick finished exercises, show
 * variant switches and, in the pause section, dim every row but the current one. The Decoration
 * class adds spacing by row kind, and the nested holders build each kind's view with a factory
 * method.
 */
package fr.elnobex.neoness.app.ui.detail.training.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Rect
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.os.Environment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipDrawable
import com.google.android.material.chip.ChipGroup
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.view.drawable.ShapeWithStrokeDrawable
import fr.elnobex.neoness.app.view.extension.dp
import fr.elnobex.neoness.app.view.extension.dpF
import fr.elnobex.neoness.app.view.extension.getCompatColor
import fr.elnobex.neoness.app.view.extension.getCompatDrawable
import fr.elnobex.neoness.app.view.extension.getCompatFont
import fr.elnobex.neoness.app.view.extension.setTextAppearanceCompat
import fr.elnobex.neoness.app.view.glide.GlideApp
import fr.elnobex.neoness.data.model.Brake
import fr.elnobex.neoness.data.model.StepType
import fr.elnobex.neoness.data.model.TrainingExercise
import fr.elnobex.neoness.data.model.TrainingStep
import java.io.File
import java.util.Locale

/**
 * A null listener leaves exercise rows without a click handler; isFromPauseSection is fixed for
 * the adapter's life, so every row is styled the same way and bind never has to undo the pause
 * styling.
 */
class ExerciseScheduleAdapter(
    private val context: Context,
    private val isFromPauseSection: Boolean,
    private val listener: ((TrainingExercise, View) -> Unit)?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val HEADER_TYPE = 0
        private const val CLASSIC_STEP_EXERCISE_TYPE = 1
        private const val CLASSIC_STEP_BRAKE_TYPE = 2
        /**
         * CLASSIC_STEP_BRAKE_TYPE is used both as a view type and as the Brake.type value that
         * updateExercises writes, so getItemViewType can pass that type straight through.
         */
        private const val BRAKE_STEP = 3
    }

    /**
     * Set when the switch icon is tapped on the row at currentPosition; nothing in this class
     * clears it.
     */
    var isCurrentExerciseSwitchUpdated = false
    /**
     * Adapter position of the current exercise; -1 marks no row, so no check icon shows and, in
     * the pause section, every exercise row is dimmed.
     */
    var currentPosition: Int = -1

    /**
     * Assigning steps rebuilds data at once, which in turn calls notifyDataSetChanged, so callers
     * never notify for this change themselves.
     */
    var steps = emptyList<TrainingStep>()
        set(value) {
            field = value
            updateExercises(value)
        }

    var data = emptyList<Any>()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Each step adds its name as a header only when it is an Exercises step, then maps its
     * exercises: plain exercises stay as they are, brake exercises in an Exercises step become
     * CLASSIC_STEP_BRAKE_TYPE labels, and every exercise of a Rest step becomes a BRAKE_STEP
     * label. Steps of any other type add nothing. Each exercise object gets stepId written in
     * place, so the caller's steps are modified.
     */
    private fun updateExercises(steps: List<TrainingStep>) {
        val dataList = steps.flatMap { step ->
            (listOf(step.name).takeIf { step.type == StepType.Exercises } ?: emptyList()) +
                    step.exercises.mapNotNull { exercise ->
                        exercise.stepId = step.id
                        if (step.type == StepType.Exercises && !exercise.isBrake) exercise
                        else if (step.type == StepType.Exercises && exercise.isBrake) {
                            if (exercise.repetition.unit == "time") {
                                val brakeLabel = context.getString(
                                    R.string.exercise_list_classic_step_brake_label,
                                    getTime(exercise.repetition.count)
                                )
                                Brake(
                                    CLASSIC_STEP_BRAKE_TYPE,
                                    brakeLabel
                                )
                            } else {
                                // For units other than time, the count and unit are joined with no
                                // space, so a count of 10 with unit "reps" gives "10reps".
                                val brakeLabel = context.getString(
                                    R.string.exercise_list_classic_step_brake_label,
                                    exercise.repetition.count.toString() + exercise.repetition.unit
                                )
                                Brake(
                                    CLASSIC_STEP_BRAKE_TYPE,
                                    brakeLabel
                                )
                            }
                        } else if (step.type == StepType.Rest) {
                            val brakeLabel = context.getString(
                                R.string.exercise_list_brake_step_brake_label,
                                getTime(exercise.repetition.count)
                            )
                            Brake(BRAKE_STEP, brakeLabel)
                        } else null
                    }
        }

        data = dataList
    }

    /**
     * Maps a (step index, exercise index) pair to an adapter position. Every earlier step adds its
     * exercise count, plus one for its header when it is an Exercises step; the final +1 skips the
     * target step's own header. With two Exercises steps of 3 and 2 exercises, (1, 1) gives 3 + 1
     * + 1 + 1 = 6, which is the second exercise of step 1 after h0, e1-e3, h4, e5.
     */
    fun getPositionFromIndices(indices: Pair<Int, Int>): Int {
        var dataPosition = 0

        steps.forEachIndexed { currentStepIndex, step ->
            if (currentStepIndex < indices.first) {
                val numberOfExercise = step.exercises.count()
                dataPosition += numberOfExercise
                dataPosition += if (step.type == StepType.Exercises) 1 else 0
            }
        }

        return dataPosition + indices.second + 1
    }

    /**
     * Any Brake whose type is not CLASSIC_STEP_BRAKE_TYPE falls through to BRAKE_STEP; an entry of
     * any type other than the three handled throws.
     */
    override fun getItemViewType(position: Int): Int {
        return when (data[position]) {
            is String -> HEADER_TYPE
            is TrainingExercise -> CLASSIC_STEP_EXERCISE_TYPE
            is Brake -> if ((data[position] as Brake).type == CLASSIC_STEP_BRAKE_TYPE) CLASSIC_STEP_BRAKE_TYPE else BRAKE_STEP
            else -> throw IllegalArgumentException("Invalid position $position")
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            HEADER_TYPE -> HeaderViewHolder.create(parent)
            CLASSIC_STEP_EXERCISE_TYPE -> RowViewHolder.create(parent)
            CLASSIC_STEP_BRAKE_TYPE -> BrakeExerciseRowViewHolder.create(parent)
            BRAKE_STEP -> BrakeStepRowViewHolder.create(parent)
            else -> throw IllegalArgumentException("Invalid viewType $viewType")
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Seconds to text: 90 gives "1m et 30s", exactly 60 gives "1m" and 45 gives "45s". Only
     * exactly 60 takes the minutes-only branch, so 120 gives "2m et 0s".
     */
    private fun getTime(time: Int): String {
        return if (time > 60) {
            String.format(
                Locale.getDefault(),
                "%dm et %ds",
                time / 60,
                time % 60
            )
        } else if (time == 60) {
            String.format(
                Locale.getDefault(),
                "%dm",
                time / 60
            )
        } else {
            "${time}s"
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        when (holder.itemViewType) {
            HEADER_TYPE -> run {
                (holder as HeaderViewHolder).setText(data[position] as String)
                if (isFromPauseSection)
                    (holder.itemView as AppCompatTextView).setTextColor(
                        context.getCompatColor(android.R.color.white)
                    )
            }
            CLASSIC_STEP_EXERCISE_TYPE -> {
                (holder as RowViewHolder).itemView.let {

                    var alpha = 1.0f
                    // Outside the pause section, alpha stays 1 and the play button's visibility is
                    // left as the layout sets it.
                    if (isFromPauseSection) {
                        if (currentPosition == position) {
                            it.findViewById<AppCompatImageButton>(R.id.play_button)
                                .visibility = View.VISIBLE
                        } else {
                            it.findViewById<AppCompatImageButton>(R.id.play_button)
                                .visibility = View.GONE
                            alpha = 0.5f
                        }
                    }
                    it.alpha = alpha

                    val trainingExercise = data[position] as TrainingExercise

                    // variantExerciseIndex 0 means the exercise itself, while n from 1 upward
                    // selects variants[n - 1]; everything below is drawn from exerciseData, so a
                    // selected variant replaces the name, picture, zones and repetition.
                    val exerciseData =
                        if (trainingExercise.variantExerciseIndex != 0 && !trainingExercise.variants.isNullOrEmpty())
                            trainingExercise.variants!![trainingExercise.variantExerciseIndex - 1]
                        else trainingExercise

                    // The photo name is the text after the last "/"; when there is no slash,
                    // lastIndexOf gives -1, +1 gives 0, and the whole string is used.
                    val lastSlashIndex = exerciseData.picture?.lastIndexOf("/")?.plus(1)
                    val photoName = lastSlashIndex?.let {
                        exerciseData.picture?.substring(it)
                    }
                    val file = File(
                        it.context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                        "/Exercises/Photo/$photoName"
                    )
                    // A downloaded copy under the app's external Downloads directory is loaded
                    // when present; otherwise the picture value itself is passed to Glide.
                    GlideApp.with(it.context)
                        .asBitmap()
                        .load(if (file.exists()) file.path else exerciseData.picture)
                        .centerCrop()
                        .placeholder(R.drawable.ph_left_rounded_rectangle)
                        .error(R.drawable.ph_left_rounded_rectangle)
                        .into(it.findViewById<AppCompatImageView>(R.id.training_details_exercise_image_view))

                    // Rows above currentPosition count as done and get the check icon; the else
                    // branch resets recycled views.
                    if (position < currentPosition) {
                        it.findViewById<AppCompatImageView>(R.id.training_check_exercise_icon)
                            .visibility = View.VISIBLE
                    } else {
                        it.findViewById<AppCompatImageView>(R.id.training_check_exercise_icon)
                            .visibility = View.GONE
                    }

                    // The switch icon appears only for exercises that have variants and sit at or
                    // after the current position, so done exercises cannot change variant.
                    if (!trainingExercise.variants.isNullOrEmpty() && position >= currentPosition)
                        it.findViewById<AppCompatImageView>(R.id.training_switch_exercise_icon).visibility =
                            View.VISIBLE
                    else
                        it.findViewById<AppCompatImageView>(R.id.training_switch_exercise_icon).visibility =
                            View.GONE

                    it.findViewById<AppCompatImageView>(R.id.training_switch_exercise_icon).setOnClickListener {
                        if (currentPosition == position)
                            isCurrentExerciseSwitchUpdated = true

                        // Cycles through the base exercise and each variant, then wraps: with 2
                        // variants the index goes 0, 1, 2, 0.
                        if (trainingExercise.variants.isNullOrEmpty()
                            || trainingExercise.variantExerciseIndex == trainingExercise.variants!!.size
                        )
                            trainingExercise.variantExerciseIndex = 0
                        else
                            trainingExercise.variantExerciseIndex += 1

                        // The click only changes the index on the data object, so the row has to
                        // be notified to rebind with the new variant.
                        if (!isFromPauseSection)
                            notifyItemChanged(position)
                        else notifyDataSetChanged()
                    }

                    it.findViewById<AppCompatTextView>(R.id.training_details_exercise_name).text =
                        exerciseData.name
                    it.findViewById<AppCompatTextView>(R.id.training_details_exercise_machine).text =
                        exerciseData.machine.takeIf { machine -> machine.isNullOrEmpty().not() }
                            ?: it.context.getString(R.string.no_machines_label)

                    val bodyZoneChipGroup =
                        it.findViewById<ChipGroup>(R.id.training_details_exercise_body_zone_chip_group)

                    // Holders are recycled, so chips from an earlier bind must be removed before
                    // new ones are added.
                    bodyZoneChipGroup.removeAllViews()

                    // First chip shows the first body zone, the second one counts the remaining zones
                    exerciseData.bodyZones
                        .take(if (exerciseData.bodyZones.size < 2) exerciseData.bodyZones.size else 2)
                        .forEachIndexed { index, bodyZone ->
                            if (index == 0) {
                                val chip = Chip(bodyZoneChipGroup.context).apply {
                                    layoutParams =
                                        ViewGroup.LayoutParams(
                                            ViewGroup.LayoutParams.WRAP_CONTENT,
                                            dp(40)
                                        )

                                    setChipDrawable(
                                        ChipDrawable.createFromResource(
                                            context,
                                            R.xml.chip_main_exercise_body_zone
                                        ))

                                    setTextAppearanceCompat(R.style.Neoness_Main_TextAppearance_Chip)

                                    text = bodyZone.name
                                }
                                bodyZoneChipGroup.addView(chip)
                            } else {
                                val chip = Chip(bodyZoneChipGroup.context).apply {
                                    layoutParams =
                                        ViewGroup.LayoutParams(
                                            ViewGroup.LayoutParams.WRAP_CONTENT,
                                            dp(40)
                                        )

                                    setChipDrawable(
                                        ChipDrawable.createFromResource(
                                            context,
                                            R.xml.chip_main_exercise_body_zone
                                        ))

                                    setTextAppearanceCompat(R.style.Neoness_Main_TextAppearance_Chip)

                                    // label_more is formatted with the number of zones beyond the
                                    // first, so four body zones give a first chip with the first
                                    // zone's name and a second chip formatted with 3.
                                    text = String.format(
                                        resources.getString(
                                            R.string.label_more
                                        ), exerciseData.bodyZones.size - 1
                                    )
                                }
                                bodyZoneChipGroup.addView(chip)
                            }
                        }

                    // unit keeps the raw repetition unit unless the time branch below replaces it
                    // with a plural label.
                    var unit = exerciseData.repetition.unit

                    it.findViewById<AppCompatTextView>(R.id.training_details_exercise_repetition_count)
                        .text =
                        if (exerciseData.repetition.unit == "time") {
                            val countText: String
                            // Whole minutes are shown as minutes and anything else as seconds: 120
                            // shows "2" with the minutes plural for 2, while 90 shows "90" with
                            // the seconds plural for 90. A count of 0 takes the minutes branch.
                            if (exerciseData.repetition.count % 60 == 0) {
                                unit = it.resources.getQuantityString(
                                    R.plurals.minutes_label,
                                    exerciseData.repetition.count / 60,
                                    exerciseData.repetition.count / 60
                                )
                                countText = "${exerciseData.repetition.count / 60}"
                            } else {
                                unit =
                                    it.resources.getQuantityString(
                                        R.plurals.seconds_label,
                                        exerciseData.repetition.count,
                                        exerciseData.repetition.count
                                    )
                                countText = "${exerciseData.repetition.count}"
                            }
                            countText
                        } else "${exerciseData.repetition.count}"

                    it.findViewById<AppCompatTextView>(R.id.training_details_exercise_repetition_unit)
                        .text = unit

                    if (listener != null)
                        // The listener gets exerciseData, so when a variant is selected it
                        // receives the variant rather than the list's TrainingExercise.
                        it.setOnClickListener { listener.invoke(exerciseData, it) }
                }
            }
            // The root of this holder's view is the AppCompatTextView built in
            // BrakeExerciseRowViewHolder.create, so the cast on itemView holds.
            CLASSIC_STEP_BRAKE_TYPE -> run {
                (holder as BrakeExerciseRowViewHolder).setText((data[position] as Brake).text)
                if (isFromPauseSection)
                    (holder.itemView as AppCompatTextView).setTextColor(
                        context.getCompatColor(android.R.color.white)
                    )
            }
            // Rest-step rows are inflated from a layout, so the text is set on the
            // repetion_text_view child rather than on itemView.
            BRAKE_STEP -> run {
                (holder as BrakeStepRowViewHolder).itemView
                    .findViewById<AppCompatTextView>(R.id.repetion_text_view).text =
                    (data[position] as Brake).text

                if (isFromPauseSection) {
                    holder.itemView.findViewById<AppCompatTextView>(R.id.repetion_text_view)
                        .setTextColor(holder.itemView.context.getCompatColor(android.R.color.white))
                    holder.itemView.findViewById<AppCompatTextView>(R.id.repetion_text_view)
                        .background = holder.itemView.context.getCompatDrawable(R.drawable.bg_rest_white_border)
                }
            }
            else -> throw IllegalArgumentException("Invalid viewType ${holder.itemViewType}")
        }
    }

    /**
     * Gives every row 16dp on each side and 8dp below; the top gap depends on the row kind read
     * from the child's view holder.
     */
    class Decoration(
        private val isFromTrainingDetail: Boolean = false
    ) : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)

            val itemViewType = parent.getChildViewHolder(view).itemViewType
            val childAdapterPosition = parent.getChildAdapterPosition(view)

            val start = view.dp(16)
            val end = view.dp(16)
            var top = 0
            val bottom = view.dp(8)

            when (itemViewType) {
                // In the training detail screen, the header at adapter position 0 gets a 4dp top
                // gap instead of 12dp. A view being removed can report position -1 and then gets
                // 12dp.
                HEADER_TYPE -> top = if (isFromTrainingDetail && childAdapterPosition == 0)
                    view.dp(4) else view.dp(12)
                // Any view type outside the adapter's four throws, so this decoration works only
                // with ExerciseScheduleAdapter rows.
                CLASSIC_STEP_EXERCISE_TYPE, CLASSIC_STEP_BRAKE_TYPE, BRAKE_STEP -> top =
                    view.dp(8)
                else -> throw IllegalArgumentException("Invalid viewType $itemViewType")
            }

            outRect.set(start, top, end, bottom)
        }
    }

    /**
     * Holds exercise rows; binding finds each child view by id on every bind instead of caching it
     * in this holder.
     */
    class RowViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        companion object {
            fun create(parent: ViewGroup): RowViewHolder {
                val context = parent.context
                return LayoutInflater.from(context).inflate(
                    R.layout.holder_training_details_exercise,
                    parent,
                    false
                ).let { view ->
                    val backgroundTint = ColorStateList.valueOf(
                        view.getCompatColor(R.color.secondaryColor)
                    )
                    // RoundRectShape takes eight radii, an x and y for each corner, so all four
                    // corners are rounded by 20dp; the shape is filled white with a 1dp
                    // light_periwinkle_two stroke.
                    val contentDrawable = ShapeWithStrokeDrawable(
                        RoundRectShape(
                            FloatArray(8) { view.dpF(20) },
                            null,
                            null
                        ),
                        view.getCompatColor(android.R.color.white),
                        view.getCompatColor(R.color.light_periwinkle_two),
                        view.dpF(1)
                    )
                    // The mask has the same rounded outline as the content, which keeps the ripple
                    // inside the rounded corners.
                    val maskDrawable = ShapeDrawable(
                        RoundRectShape(
                            FloatArray(8) { view.dpF(20) },
                            null,
                            null
                        )
                    )
                    // The ripple is tinted with secondaryColor and drawn over the content drawable
                    // when the row is touched.
                    view.background = RippleDrawable(
                        backgroundTint,
                        contentDrawable,
                        maskDrawable
                    )

                    RowViewHolder(view)
                }
            }
        }
    }

    class BrakeStepRowViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun setText(text: String) {
            (itemView as AppCompatTextView).text = text
        }

        companion object {
            /**
             * Inflates the rest-step layout without attaching it, since RecyclerView attaches
             * holder views itself.
             */
            fun create(parent: ViewGroup): BrakeStepRowViewHolder {
                val context = parent.context
                return LayoutInflater.from(context).inflate(
                    R.layout.holder_exercise_list_brake_step,
                    parent,
                    false
                ).let { view ->
                    BrakeStepRowViewHolder(view)
                }
            }
        }
    }

    class BrakeExerciseRowViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun setText(text: String) {
            (itemView as AppCompatTextView).apply {
                this.text = text
            }
        }

        companion object {
            /**
             * Builds the view in code as a full-width text view with centred, non-capitalised 14sp
             * black text; the bind code casts itemView back to AppCompatTextView, so the root must
             * stay a text view.
             */
            fun create(parent: ViewGroup): BrakeExerciseRowViewHolder {
                return AppCompatTextView(parent.context).apply {
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    typeface = getCompatFont(R.font.gilroy_semi_bold)
                    gravity = Gravity.CENTER_HORIZONTAL
                    isAllCaps = false
                    textSize = 14.0f
                    setTextColor(getCompatColor(android.R.color.black))
                }.let {
                    BrakeExerciseRowViewHolder(it)
                }
            }
        }
    }

    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun setText(text: String) {
            (itemView as AppCompatTextView).apply {
                this.text = text
            }
        }

        companion object {
            /**
             * Step-name headers are capitalised faded_pink text; in the pause section, binding
             * switches the colour to white.
             */
            fun create(parent: ViewGroup): HeaderViewHolder {
                return AppCompatTextView(parent.context).apply {
                    typeface = getCompatFont(R.font.gilroy_semi_bold)
                    isAllCaps = true
                    textSize = 14.0f
                    setTextColor(getCompatColor(R.color.faded_pink))
                }.let {
                    HeaderViewHolder(it)
                }
            }
        }
    }
}
