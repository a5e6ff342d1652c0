/*
 * Shows a list of MinimalExercise cards and passes taps on the favorite icon and on the card to an
 * IndividualExerciseAdapter.ExerciseListener. The mutable data list is the only source for
 * getItemCount and onBindViewHolder. submitList replaces that list, while appendList and
 * deleteExercise change it in place, and each of them ends by asking RecyclerView to rebind every
 * row. MinimalExerciseViewHolder.create builds each card view with its ripple background already
 * set, and onBindViewHolder fills it from one exercise. Decoration spaces the cards and gives the
 * first and last ones extra room at the outer edges.
 */
package fr.elnobex.neoness.app.ui.main.profile.adapter

import android.content.res.ColorStateList
import android.graphics.Rect
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipDrawable
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.main.training.adapter.IndividualExerciseAdapter
import fr.elnobex.neoness.app.view.drawable.ShapeWithStrokeDrawable
import fr.elnobex.neoness.app.view.extension.dp
import fr.elnobex.neoness.app.view.extension.dpF
import fr.elnobex.neoness.app.view.extension.getCompatColor
import fr.elnobex.neoness.app.view.extension.setTextAppearanceCompat
import fr.elnobex.neoness.app.view.glide.GlideApp
import fr.elnobex.neoness.data.model.MinimalExercise
import kotlinx.android.synthetic.main.holder_machine_details_exercise.view.*

class MinimalExerciseAdapter(
    private val listener: IndividualExerciseAdapter.ExerciseListener
) : RecyclerView.Adapter<MinimalExerciseAdapter.MinimalExerciseViewHolder>() {

    // Assigning a new list rebinds all rows, but changing the list in place does not, so the
    // in-place helpers below call notifyDataSetChanged themselves.
    var data: MutableList<MinimalExercise> = mutableListOf()
        set(value) { field = value; notifyDataSetChanged() }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MinimalExerciseViewHolder =
        MinimalExerciseViewHolder.create(parent)

    // Every view touched here is overwritten or cleared on each bind, so a recycled holder shows
    // nothing left over from its previous exercise.
    override fun onBindViewHolder(holder: MinimalExerciseViewHolder, position: Int) {
        holder.itemView.apply {
            val exercise = data[position]

            main_favorite_icon.setImageResource(
                if (exercise.isFavorite) R.drawable.ic_favorite_active else R.drawable.ic_favorite_inactive
            )
            // The listener gets the exercise and the position captured at bind time, and this
            // adapter always passes false as the third argument.
            main_favorite_icon.setOnClickListener {
                listener.onExerciseFavoriteClicked(exercise, position, false)
            }

            machine_details_exercise_level_indicator.apply {
                level = exercise.difficulty
                // A sport without a category falls back to color int 0, which is fully
                // transparent, for both the indicator stroke and the sport text.
                strokeColor = exercise.sport.category?.colorInt ?: 0
            }

            machine_details_exercise_sport.apply {
                text = exercise.sport.name
                setTextColor(exercise.sport.category?.colorInt ?: 0)
            }

            machine_details_exercise_name.text = exercise.name

            machine_details_exercise_machine_code.text = exercise.machine

            machine_details_exercise_body_zone_chip_group.apply {
                // Chips from the previous bind are removed first, or a recycled holder would keep
                // adding chips.
                removeAllViews()
                // At most two chips: the first body zone, then a "more" counter
                for (i in 0 until exercise.bodyZones.size.coerceAtMost(2)) {
                    val bodyZone = exercise.bodyZones[i]
                    // Index 0 shows the first zone's name. Index 1 exists only with two or more
                    // zones and shows a counter of the others instead of a second name, so four
                    // zones give the first name and label_more formatted with 3, and no zones give
                    // no chips.
                    if (i == 0) {
                        Chip(context).apply {
                            // Both chip kinds are 40 dp tall, wrap their text, and take their look
                            // from the chip_main_exercise_body_zone XML.
                            layoutParams =
                                ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    dp(40)
                                )
                            setChipDrawable(
                                ChipDrawable.createFromResource(
                                    context,
                                    R.xml.chip_main_exercise_body_zone
                                )
                            )
                            setTextAppearanceCompat(R.style.Neoness_Main_TextAppearance_Chip)
                            text = bodyZone.name
                            addView(this)
                        }
                    } else {
                        Chip(context).apply {
                            layoutParams =
                                ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    dp(40)
                                )
                            setChipDrawable(
                                ChipDrawable.createFromResource(
                                    context,
                                    R.xml.chip_main_exercise_body_zone
                                )
                            )
                            setTextAppearanceCompat(R.style.Neoness_Main_TextAppearance_Chip)
                            text = resources.getString(R.string.label_more).format(exercise.bodyZones.size - 1)
                            addView(this)
                        }
                    }
                }
            }

            // The picture loads as a bitmap, and the same rounded placeholder shows while loading
            // and when the load fails.
            GlideApp.with(context)
                .asBitmap()
                .load(exercise.picture)
                .placeholder(R.drawable.ph_left_rounded_rectangle)
                .error(R.drawable.ph_left_rounded_rectangle)
                .into(machine_details_exercise_image_view)

            // A tap elsewhere on the card reports a plain click, while the favorite icon's own
            // listener takes taps on the icon.
            setOnClickListener { listener.onExerciseClicked(exercise, position, false) }
        }
    }

    override fun getItemCount(): Int = data.size

    // A null list empties the adapter, and toMutableList copies the input so later in-place edits
    // here leave the caller's list alone.
    fun submitList(list: List<MinimalExercise>?) {
        data = list?.toMutableList() ?: mutableListOf()
        notifyDataSetChanged()
    }

    // Appends to the current list, and a null argument adds nothing but still triggers a full
    // rebind.
    fun appendList(list: List<MinimalExercise>?) {
        data.addAll(list?.toMutableList() ?: mutableListOf())
        notifyDataSetChanged()
    }

    // MutableList.remove drops only the first element equal to the argument under MinimalExercise
    // equality, and nothing changes if none matches.
    fun deleteExercise(minimalExercise: MinimalExercise) {
        data.remove(minimalExercise)
        notifyDataSetChanged()
    }

    class MinimalExerciseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        companion object {
            /**
             * The view is inflated without attaching to the parent, which RecyclerView does
             * itself, and the background is set once per holder instead of on every bind. The
             * ripple uses the primary color over a 16 dp rounded shape built with white,
             * light_periwinkle_two and 1 dp. The plain rounded ShapeDrawable is the mask that
             * keeps the ripple inside the corners. FloatArray(8) holds an x and a y radius for
             * each of the four corners.
             */
            fun create(parent: ViewGroup): MinimalExerciseViewHolder =
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.holder_machine_details_exercise, parent, false)
                    .apply {
                        background = RippleDrawable(
                            ColorStateList.valueOf(getCompatColor(R.color.primaryColor)),
                            ShapeWithStrokeDrawable(
                                RoundRectShape(
                                    FloatArray(8) { dpF(16) },
                                    null,
                                    null
                                ),
                                getCompatColor(android.R.color.white),
                                getCompatColor(R.color.light_periwinkle_two),
                                dpF(1)
                            ),
                            ShapeDrawable(
                                RoundRectShape(
                                    FloatArray(8) { dpF(16) },
                                    null,
                                    null
                                )
                            )
                        )
                    }
                    .let(::MinimalExerciseViewHolder)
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
            // Cards get 16 dp on both sides, and vertical insets are 8 dp except at the outer
            // edges. With three items, position 0 gets top 16 and bottom 8, position 1 gets 8 and
            // 8, and position 2 gets 8 and 16, so neighbours sum to 16 dp between cards. A single
            // item gets 16 on both ends. Without an adapter the last-item check compares against
            // null and yields 8.
            outRect.set(
                view.dp(16),
                if (parent.getChildAdapterPosition(view) == 0) view.dp(16) else view.dp(8),
                view.dp(16),
                if (parent.getChildAdapterPosition(view) == parent.adapter?.itemCount?.minus(1)) view.dp(16) else view.dp(8)
            )
        }
    }
}
