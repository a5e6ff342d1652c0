/*
 * Binds a list of suggested exercises into RecyclerView rows, each showing a name, a favorite
 * heart, a difficulty indicator, the sport, the machine, up to two body-zone chips and a picture.
 * Callers assign `data` to replace the list, and every assignment rebinds all rows. Taps on the
 * row and on the heart go to the two constructor lambdas along with the item and its bound
 * position. The caller then reports favorite changes through updateExercise or updateData, which
 * write the flag onto the list item and rebind everything.
 */
package fr.elnobex.neoness.app.ui.detail.machine.adapter

import android.content.res.ColorStateList
import android.graphics.Color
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
import fr.elnobex.neoness.data.model.SuggestedExercise

import kotlinx.android.synthetic.main.holder_machine_details_exercise.view.*

import java.io.File

/**
 * The row click goes to `listener` and the heart click goes to `favoriteListener`. Both receive
 * the item and the position captured when the row was last bound.
 */
class SuggestedExerciseAdapter(
    private val listener: (SuggestedExercise, Int) -> Unit,
    private val favoriteListener: (SuggestedExercise, Int) -> Unit
) :
    RecyclerView.Adapter<SuggestedExerciseAdapter.SuggestedExerciseHolder>() {

    /**
     * The setter calls notifyDataSetChanged, so there are no item-level animations. The elements
     * themselves are mutated later by updateExercise and updateData.
     */
    var data: List<SuggestedExercise> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SuggestedExerciseHolder =
        SuggestedExerciseHolder.create(parent)

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: SuggestedExerciseHolder, position: Int) {
        val item = data[position]
        holder.itemView.run {
            machine_details_exercise_name.text = item.name
            main_favorite_icon.setImageResource(
                if (item.isFavorite) {
                    R.drawable.ic_favorite_active
                } else {
                    R.drawable.ic_favorite_inactive
                }
            )
            // The position is the one captured at bind time. Every update calls
            // notifyDataSetChanged, so rows are rebound and this value is refreshed.
            main_favorite_icon.setOnClickListener {
                favoriteListener(
                    item,
                    position
                )
            }
            machine_details_exercise_level_indicator.run {
                // A null difficulty is shown as level 0. A sport without a category gives a
                // transparent stroke, and the sport text below uses the same fallback.
                level = item.difficulty ?: 0
                strokeColor = item.sport.category?.colorInt ?: Color.TRANSPARENT
            }
            machine_details_exercise_sport.text = item.sport.name
            machine_details_exercise_sport.setTextColor(
                item.sport.category?.colorInt ?: Color.TRANSPARENT
            )
            machine_details_exercise_machine_code.text = "${item.machine.name} ${item.machine.code}"
            machine_details_exercise_body_zone_chip_group.run {
                // Holders are reused, so old chips must be cleared first; otherwise they would
                // pile up with each rebind.
                removeAllViews()
                // At most the first two zones are kept. With five zones this is slice(0 until 2);
                // with one zone it is slice(0 until 1); with none, no chip is added.
                item.bodyZones.slice(0 until if (item.bodyZones.size >= 2) {
                    2
                } else {
                    item.bodyZones.size
                })
                    .withIndex()
                    .forEach { (index, value) ->
                        if (index == 0) {
                            val chip = Chip(context)
                            chip.layoutParams = ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                chip.dp(40)
                            )
                            chip.setChipDrawable(ChipDrawable.createFromResource(
                                chip.context,
                                R.xml.chip_main_exercise_body_zone
                            ))
                            chip.setTextAppearanceCompat(R.style.Neoness_Main_TextAppearance_Chip)
                            chip.text = value.name
                            addView(chip)
                        } else {
                            // The second chip shows a count instead of a name. With four zones,
                            // label_more is formatted with 3. With exactly two zones, it is
                            // formatted with 1.
                            val chip2 = Chip(context)
                            chip2.layoutParams = ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                chip2.dp(40)
                            )
                            chip2.setChipDrawable(ChipDrawable.createFromResource(
                                chip2.context,
                                R.xml.chip_main_exercise_body_zone
                            ))
                            chip2.setTextAppearanceCompat(R.style.Neoness_Main_TextAppearance_Chip)
                            chip2.text =
                                String.format(
                                    chip2.resources.getString(R.string.label_more),
                                    item.bodyZones.size - 1
                                )
                            addView(chip2)
                        }
                    }
            }
            // The radii come in pairs, clockwise from the top-left corner, so only the top-left
            // and bottom-left corners are rounded by 16dp. This shape is used only as the image
            // placeholder.
            ShapeDrawable(
                RoundRectShape(
                    FloatArray(8).apply {
                        this[0] = dpF(16)
                        this[1] = dpF(16)
                        this[2] = 0f
                        this[3] = 0f
                        this[4] = 0f
                        this[5] = 0f
                        this[6] = dpF(16)
                        this[7] = dpF(16)
                    },
                    null,
                    null
                )
            ).apply {
                paint.color =
                    getCompatColor(R.color.light_periwinkle_two)
            }.let { placeholder ->
                // Use the downloaded photo when it exists, otherwise the remote picture
                val imageFileName = item.picture.substring(item.picture.lastIndexOf("/") + 1)
                // The file name is the text after the last slash, so "x/y/p.jpg" gives "p.jpg". A
                // picture with no slash gives lastIndexOf -1 plus 1, which is 0, so the whole
                // string is used. The file is looked up under the app's external Downloads
                // directory.
                val imageFileExternal =
                    File(
                        context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                        "/Exercises/Photo/$imageFileName"
                    )
                // The same rounded shape fills the view while loading and also when loading fails.
                GlideApp
                    .with(context)
                    .asBitmap()
                    .load(if (imageFileExternal.exists()) imageFileExternal.path else item.picture)
                    .placeholder(placeholder)
                    .error(placeholder)
                    .into(machine_details_exercise_image_view)
            }
            // A click anywhere on the row outside the heart reports the item to `listener`.
            setOnClickListener {
                listener(
                    item,
                    position
                )
            }
        }
    }

    class SuggestedExerciseHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        companion object {
            fun create(parent: ViewGroup): SuggestedExerciseHolder {
                return SuggestedExerciseHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.holder_machine_details_exercise,
                        parent,
                        false
                    ).apply {
                        // The ripple uses the primary color. Its content is a white rounded fill
                        // with a 1dp periwinkle stroke, and the mask has the same 16dp radii, so
                        // the ripple stays inside the rounded corners. It is built once for each
                        // inflated row, not on each bind.
                        background = RippleDrawable(
                            ColorStateList.valueOf(
                                getCompatColor(R.color.primaryColor)
                            ),
                            ShapeWithStrokeDrawable(
                                RoundRectShape(
                                    FloatArray(8).apply { fill(dpF(16)) },
                                    null,
                                    null
                                ),
                                getCompatColor(android.R.color.white),
                                getCompatColor(R.color.light_periwinkle_two),
                                dpF(1)
                            ),
                            ShapeDrawable(
                                RoundRectShape(
                                    FloatArray(8).apply { fill(dpF(16)) },
                                    null,
                                    null
                                )
                            )
                        )
                    }
                )
            }
        }
    }

    /**
     * Gives every row 16dp on the left and right. The first row gets a 16dp top, the last row gets
     * a 16dp bottom, and 5dp is used between rows. When the adapter is null, the comparison is
     * with null, so the bottom falls back to 5dp.
     */
    class Decoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            outRect.set(
                view.dp(16),
                if (parent.getChildAdapterPosition(view) == 0) {
                    view.dp(16)
                } else {
                    view.dp(5)
                },
                view.dp(16),
                if (parent.getChildAdapterPosition(view) == parent.adapter?.let { it.itemCount - 1 }) {
                    view.dp(16)
                } else {
                    view.dp(5)
                }
            )
        }
    }

    /**
     * When isFromDetail is false, the stored flag becomes the opposite of the passed exercise's
     * flag: a non-favorite tapped in the list becomes a favorite. When it is true, the flag is
     * copied as is. The index must be within `data`.
     */
    fun updateExercise(exercise: SuggestedExercise, index: Int, isFromDetail: Boolean = false) {
        data[index].isFavorite = if (!isFromDetail) {
            !exercise.isFavorite
        } else {
            exercise.isFavorite
        }
        notifyDataSetChanged()
    }

    /**
     * Always stores the opposite of the passed exercise's flag at `position`, then rebinds every
     * row.
     */
    fun updateData(exercise: SuggestedExercise, position: Int) {
        data[position].isFavorite = !exercise.isFavorite
        notifyDataSetChanged()
    }

}
