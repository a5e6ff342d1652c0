/*
 * Shows exercise cards in a RecyclerView, binding each MinimalExercise in a mutable list to an
 * inflated card with a favorite icon, level indicator, sport label, up to two body-zone chips and
 * a photo. Callers fill the list with submitList or appendList. Taps on the card or on its
 * favorite icon go back through ExerciseListener with the item, its bound position and the
 * adapter's lock flag. updateExercise changes the favorite state of one item and redraws every
 * row. A nested Decoration spaces the cards, with a wider margin above the first card and below
 * the last.
 */
package fr.elnobex.neoness.app.ui.main.training.adapter

import android.content.res.ColorStateList
import android.graphics.Rect
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipDrawable
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.view.drawable.ShapeWithStrokeDrawable
import fr.elnobex.neoness.app.view.extension.dp
import fr.elnobex.neoness.app.view.extension.dpF
import fr.elnobex.neoness.app.view.extension.getCompatColor
import fr.elnobex.neoness.app.view.extension.setTextAppearanceCompat
import fr.elnobex.neoness.app.view.glide.GlideApp
import fr.elnobex.neoness.data.model.MinimalExercise
import kotlinx.android.synthetic.main.holder_main_exercise.view.*
import java.io.File

/**
 * isLocked dims every row and is passed with each click; showAllInformation only reveals the level
 * label and indicator.
 */
class IndividualExerciseAdapter(
    private val showAllInformation: Boolean = false,
    private val listener: ExerciseListener,
    private val deleteOnUnFavorite: Boolean,
    private val isLocked: Boolean = false
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Replaced by submitList and grown by appendList; positions passed to the listener index into
     * this list.
     */
    var data: MutableList<MinimalExercise> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExerciseViewHolder {
        return ExerciseViewHolder.create(parent)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    fun submitList(data: List<MinimalExercise>) {
        // toMutableList makes a new list, so a later appendList does not add to the list the
        // caller passed in.
        this.data = data.toMutableList()
        notifyDataSetChanged()
    }

    fun appendList(data: List<MinimalExercise>) {
        this.data.addAll(data.toMutableList())
        notifyDataSetChanged()
    }

    /**
     * The alpha is set in both branches because recycled views would otherwise keep the dimming of
     * their previous row.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = with(holder.itemView) {
        val exercise = data[position]

        if (isLocked) {
            alpha = 0.5f
        } else {
            alpha = 1f
        }

        if (showAllInformation) {
            main_exercise_level_label.visibility = View.VISIBLE
            main_exercise_level_indicator.visibility = View.VISIBLE
        }
        main_favorite_icon.setImageResource(
            if (exercise.isFavorite) {
                R.drawable.ic_favorite_active
            } else {
                R.drawable.ic_favorite_inactive
            }
        )
        // The position is captured when the row is bound, so the listener receives the index the
        // row had at that time.
        main_favorite_icon.setOnClickListener {
            listener.onExerciseFavoriteClicked(exercise, position, isLocked)
        }
        main_exercise_level_indicator.level = exercise.difficulty
        main_exercise_level_indicator.strokeColor = exercise.sport.category?.colorInt ?: 0
        main_exercise_sport.text = exercise.sport.name
        main_exercise_sport.setTextColor(exercise.sport.category?.colorInt ?: 0)

        main_exercise_name.text = exercise.name
        main_exercise_machine.text = exercise.machine

        val chipGroup = main_exercise_body_zone_chip_group
        chipGroup.removeAllViews()
        // Caps the number of chips at two: 0 zones gives no chip, 1 gives one chip, and 5 give two
        // chips.
        for (index in 0 until when (exercise.bodyZones.size < 2) {
            true -> exercise.bodyZones.size
            false -> 2
        }) {
            val bodyZone = exercise.bodyZones[index]
            // Only the first chip shows a zone name. The second chip formats label_more with the
            // number of zones after the first, so 5 zones give 4.
            if (index == 0) {
                chipGroup.addView(Chip(chipGroup.context).apply {
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        dp(40)
                    )
                    setChipDrawable(ChipDrawable.createFromResource(context, R.xml.chip_main_exercise_body_zone))
                    setTextAppearanceCompat(R.style.Neoness_Main_TextAppearance_Chip)
                    text = bodyZone.name
                })
            } else {
                chipGroup.addView(Chip(chipGroup.context).apply {
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        dp(40)
                    )
                    setChipDrawable(ChipDrawable.createFromResource(context, R.xml.chip_main_exercise_body_zone))
                    setTextAppearanceCompat(R.style.Neoness_Main_TextAppearance_Chip)
                    text = String.format(resources.getString(R.string.label_more), exercise.bodyZones.size - 1)
                })
            }
        }

        // Prefer the locally downloaded photo when it exists
        val photoFileName =
            exercise.picture.substring(exercise.picture.lastIndexOf("/") + 1)
        // The name is the text after the last '/' of the picture path, so ".../img/a.jpg" gives
        // "a.jpg". That name is looked up under Exercises/Photo in the app's external Downloads
        // folder.
        val imageToSave = File(
            context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
            "/Exercises/Photo/$photoFileName"
        )
        // The same rounded drawable is used while loading and on failure, so a failed load looks
        // like a pending one.
        GlideApp.with(context).asBitmap()
            .load(if (imageToSave.exists()) imageToSave.path else exercise.picture)
            .placeholder(R.drawable.ph_left_rounded_rectangle)
            .error(R.drawable.ph_left_rounded_rectangle)
            .into(main_exercise_image_view)

        setOnClickListener {
            listener.onExerciseClicked(exercise, position, isLocked)
        }
    }

    /**
     * Implemented by the screen that owns the adapter; both callbacks receive the adapter's
     * isLocked, so the receiver decides how a locked exercise reacts.
     */
    interface ExerciseListener {
        fun onExerciseClicked(minimalExercise: MinimalExercise, index: Int, isLocked: Boolean)
        fun onExerciseFavoriteClicked(minimalExercise: MinimalExercise, index: Int, isLocked: Boolean)
    }

    class ExerciseViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        companion object {
            fun create(parent: ViewGroup): ExerciseViewHolder {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.holder_main_exercise, parent, false)
                // The ripple uses primaryColor over a white shape with a 1dp light_periwinkle_two
                // stroke. All eight corner radii are 16dp, and the third, matching shape is the
                // mask that keeps the ripple inside the rounded corners.
                view.background = RippleDrawable(
                    ColorStateList.valueOf(view.getCompatColor(R.color.primaryColor)), ShapeWithStrokeDrawable(
                        RoundRectShape(FloatArray(8) { view.dpF(16) }, null, null),
                        view.getCompatColor(android.R.color.white),
                        view.getCompatColor(R.color.light_periwinkle_two),
                        view.dpF(1)
                    ), ShapeDrawable(RoundRectShape(FloatArray(8) { view.dpF(16) }, null, null))
                )
                return ExerciseViewHolder(view)
            }
        }
    }

    fun updateExercise(exercise: MinimalExercise, index: Int, isFromDetail: Boolean = false) {
        if (data.isNotEmpty()) {
            val dataItemAtIndex = data[index]
            // An update from the detail screen copies its favorite value. Any other update inverts
            // the passed value, so an exercise passed with isFavorite true is stored as false.
            dataItemAtIndex.isFavorite = when {
                isFromDetail -> exercise.isFavorite
                exercise.isFavorite -> false
                else -> true
            }
            notifyDataSetChanged()
        }
    }

    class Decoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)

            // Left and right are always 16dp. Top and bottom are 8dp except at the list ends, so
            // two neighbouring cards end up 16dp apart.
            outRect.set(
                view.dp(16),
                when (parent.getChildAdapterPosition(view)) {
                    0 -> view.dp(16)
                    else -> view.dp(8)
                },
                view.dp(16),
                when (parent.getChildAdapterPosition(view)) {
                    // itemCount minus one is null when the RecyclerView has no adapter; then no
                    // position matches and the bottom stays 8dp.
                    parent.adapter?.itemCount?.minus(1) -> view.dp(16)
                    else -> view.dp(8)
                }
            )
        }
    }
}
