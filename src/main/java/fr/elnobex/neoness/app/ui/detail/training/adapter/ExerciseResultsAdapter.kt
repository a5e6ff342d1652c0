/*
 * Lists the exercises of a training, each with a picture, name, machine label, up to two body-zone
 * chips and a repetition count with its unit. `getTrainingExercises` builds that list from
 * training steps: it leaves out breaks and merges repeats, then assigns `data`, which redraws
 * every row. Pictures come from a local copy under the app's external downloads directory when one
 * exists, and otherwise from the exercise's picture value. `Decoration` adds the spacing between
 * rows.
 */
package fr.elnobex.neoness.app.ui.detail.training.adapter

import android.content.res.ColorStateList
import android.graphics.Rect
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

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
import fr.elnobex.neoness.app.view.extension.setTextAppearanceCompat
import fr.elnobex.neoness.app.view.glide.GlideApp
import fr.elnobex.neoness.data.model.TrainingExercise
import fr.elnobex.neoness.data.model.TrainingStep

import java.io.File

class ExerciseResultsAdapter(
    private val listener: ((exercise: TrainingExercise, view: View) -> Unit)?
) : RecyclerView.Adapter<ExerciseResultsAdapter.ExerciseViewHolder>() {

    var data: List<TrainingExercise> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ExerciseViewHolder.create(parent)

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: ExerciseViewHolder, position: Int) {
        val exercise = data[position]
        holder.itemView.apply {
            // Takes the text after the last slash; a null picture makes the path end in "null".
            val fileName = exercise.picture?.substring(exercise.picture.lastIndexOf("/") + 1)
            val file = File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "/Exercises/Photo/$fileName")
            GlideApp.with(context)
                .asBitmap()
                .load(if (file.exists()) file.path else exercise.picture)
                .placeholder(R.drawable.ph_left_rounded_rectangle).error(R.drawable.ph_left_rounded_rectangle)
                .into(findViewById<AppCompatImageView>(R.id.training_details_exercise_image_view))
            findViewById<AppCompatTextView>(R.id.training_details_exercise_name).text = exercise.name
            // A null or empty machine shows the "no machines" label instead.
            findViewById<AppCompatTextView>(R.id.training_details_exercise_machine).text =
                if (exercise.machine.isNullOrEmpty()) context.getString(R.string.no_machines_label) else exercise.machine

            // body zone
            findViewById<ChipGroup>(R.id.training_details_exercise_body_zone_chip_group).run {
                // Recycled rows still hold the previous exercise's chips, so they are cleared
                // before new ones are added.
                removeAllViews()
                // At most two chips: the first shows the first zone's name, and the second shows
                // the "more" label with the count of the other zones. For example, 3 zones show
                // the first zone's name plus the label with 2, 1 zone shows a single chip, and no
                // zones show none.
                for (i in 0 until if (exercise.bodyZones.size < 2) exercise.bodyZones.size else 2) {
                    val bodyZone = exercise.bodyZones[i]
                    if (i == 0) {
                        Chip(context).apply {
                            layoutParams = ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                dp(40)
                            )
                            setChipDrawable(ChipDrawable.createFromResource(context, R.xml.chip_main_exercise_body_zone))
                            setTextAppearanceCompat(R.style.Neoness_Main_TextAppearance_Chip)
                            text = bodyZone.name
                            addView(this)
                        }
                    } else {
                        Chip(context).apply {
                            layoutParams = ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                dp(40)
                            )
                            setChipDrawable(ChipDrawable.createFromResource(context, R.xml.chip_main_exercise_body_zone))
                            setTextAppearanceCompat(R.style.Neoness_Main_TextAppearance_Chip)
                            text = String.format(resources.getString(R.string.label_more), exercise.bodyZones.size - 1)
                            addView(this)
                        }
                    }
                }
            }

            // repetition
            var repetitionUnit = exercise.repetition.unit
            findViewById<AppCompatTextView>(R.id.training_details_exercise_repetition_count).text =
                if (exercise.repetition.unit == "time") {
                    // Whole minutes are shown in minutes and anything else in seconds: a count of
                    // 120 shows "2" with the minutes plural, 90 shows "90" with the seconds
                    // plural, and 0 shows "0" minutes.
                    if (exercise.repetition.count % 60 == 0) {
                        val minutes = exercise.repetition.count / 60

                        repetitionUnit = resources.getQuantityString(R.plurals.minutes_label, minutes, minutes)
                        minutes.toString()
                    } else {
                        repetitionUnit =
                            resources.getQuantityString(
                                R.plurals.seconds_label,
                                exercise.repetition.count,
                                exercise.repetition.count
                            )
                        exercise.repetition.count.toString()
                    }
                } else {
                    exercise.repetition.count.toString()
                }
            findViewById<AppCompatTextView>(R.id.training_details_exercise_repetition_unit).text = repetitionUnit

            // The listener is fixed at construction, so either every row gets a click handler or
            // none does.
            if (listener != null) {
                setOnClickListener {
                    listener.invoke(exercise, it)
                }
            }
        }
    }

    /**
     * Flattens all steps' exercises in order, leaves out breaks, and merges entries with the same
     * id and the same repetition unit by adding their counts into the first one seen. For example,
     * id 5 at 30 "time" and id 5 at 60 "time" become one entry of 90, while id 5 in another unit
     * stays a separate entry. The sum is written into the first exercise object itself, so that
     * object inside the given steps changes too.
     */
    fun getTrainingExercises(steps: List<TrainingStep>) {
        val programExercises = mutableListOf<TrainingExercise>()
        val trainingExercises = mutableListOf<TrainingExercise>()

        steps.forEach { step ->
            programExercises.addAll(step.exercises)
        }

        programExercises.filter { it.isBrake.not() }.forEach { exercise ->
            // Check if the exercise is already in the list
            // and has the same ID and same type of repetition
            val trainingExercice = trainingExercises.firstOrNull {
                it.id == exercise.id && it.repetition.unit == exercise.repetition.unit
            }

            if (trainingExercice != null) {
                trainingExercice.repetition.count += exercise.repetition.count
            } else {
                trainingExercises.add(exercise)
            }
        }

        // Goes through the `data` setter, which refreshes the list.
        data = trainingExercises
    }

    class ExerciseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        companion object {

            /**
             * Inflates the row without attaching it to the parent and gives it a ripple
             * background.
             */
            fun create(parent: ViewGroup) = with(LayoutInflater.from(parent.context)) {
                val view = inflate(
                    R.layout.holder_training_details_exercise,
                    parent,
                    false
                )

                // The ripple uses the secondary color over a white rounded shape with a 1dp light
                // periwinkle stroke. The third argument is a mask of the same shape, which keeps
                // the ripple inside the rounded corners; the eight radii are the x and y radius,
                // 20dp each, for each of the four corners.
                val normalBackground = RippleDrawable(
                    ColorStateList.valueOf(
                        view.getCompatColor(
                            R.color.secondaryColor
                        )
                    ), ShapeWithStrokeDrawable(
                        RoundRectShape(
                            (0..7).map { view.dpF(20) }.toFloatArray(),
                            null,
                            null
                        ),
                        view.getCompatColor(android.R.color.white),
                        view.getCompatColor(R.color.light_periwinkle_two),
                        view.dpF(1)
                    ),
                    ShapeDrawable(RoundRectShape((0..7).map { view.dpF(20) }.toFloatArray(), null, null))
                )
                view.background = normalBackground

                ExerciseViewHolder(view)
            }
        }
    }

    /**
     * Sets 16dp on the left and right, and 4dp above and below each row, so neighbouring rows are
     * 8dp apart. The first row gets 16dp on top and the last gets 16dp at the bottom. With three
     * rows, the top and bottom gaps are 16/4, 4/4 and 4/16; a single row gets 16/16. Without an
     * adapter, the bottom gap stays 4dp.
     */
    class Decoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)

            outRect.set(
                view.dp(16),
                if (parent.getChildAdapterPosition(view) == 0) view.dp(16) else view.dp(4),
                view.dp(16),
                if (parent.adapter?.let { parent.getChildAdapterPosition(view) == it.itemCount - 1 } == true) view.dp(16) else view.dp(
                    4
                )
            )
        }
    }
}
