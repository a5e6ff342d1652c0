/*
 * Shows a list of MinimalTraining items as rounded, ripple-backed cards in a RecyclerView, and
 * reports row taps and favorite-icon taps to the two callbacks passed in. The mutable data list is
 * the only state: submitList, appendList and onTrainingFavoriteUpdated change it, and each change
 * triggers a full rebind. onCreateViewHolder inflates and styles an empty card. onBindViewHolder
 * then fills it from the training at that position, each time looking views up by id. Decoration
 * adds the spacing around each card.
 */
package fr.elnobex.neoness.app.ui.training.adapter

import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipDrawable
import com.google.android.material.chip.ChipGroup
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.view.MainDifficultyIndicator
import fr.elnobex.neoness.app.view.drawable.ShapeWithStrokeDrawable
import fr.elnobex.neoness.app.view.extension.dp
import fr.elnobex.neoness.app.view.extension.dpF
import fr.elnobex.neoness.app.view.extension.getCompatColor
import fr.elnobex.neoness.app.view.extension.getCompatColorStateList
import fr.elnobex.neoness.app.view.extension.setTextAppearanceCompat
import fr.elnobex.neoness.app.view.glide.GlideApp
import fr.elnobex.neoness.app.view.glide.GlideRequest
import fr.elnobex.neoness.data.model.MinimalTraining
import java.time.Duration

/**
 * nameColor is a color resource id, resolved through ContextCompat at bind time. isLocked only
 * dims every row, and both click listeners are still attached.
 */
class SuggestedFilterTrainingAdapter(
    val listener: (MinimalTraining, Int) -> Unit,
    val favoriteListener: (MinimalTraining, Int) -> Unit,
    val nameColor: Int = android.R.color.black,
    val isLocked: Boolean = false
): RecyclerView.Adapter<SuggestedFilterTrainingAdapter.SuggestedFilterTrainingViewHolder>() {

    /**
     * Keeps no view references, so every bind finds its child views with findViewById.
     */
    class SuggestedFilterTrainingViewHolder(view: View): RecyclerView.ViewHolder(view) {

        companion object {
            fun create(parent: ViewGroup): SuggestedFilterTrainingViewHolder {
                val context = parent.context
                val layoutInflater = LayoutInflater.from(context)
                // Passing false for attachToRoot leaves attaching the view to the RecyclerView.
                val itemView = layoutInflater.inflate(R.layout.holder_exercise_details_training, parent, false)
                val pressedStateColor = itemView.getCompatColorStateList(R.color.light_periwinkle_two)

                // RoundRectShape expects eight radii, as x/y pairs for four corners; filling all
                // of them with 20dp gives evenly rounded corners.
                val backgroundPressedShapeRadii = FloatArray(8) {
                    itemView.dpF(20)
                }
                // With no inset and no inner radii, the shape is a solid rounded rectangle with no
                // hole.
                val backgroundShape = RoundRectShape(backgroundPressedShapeRadii, null, null)
                val strokeRoundRectDrawable = ShapeWithStrokeDrawable(
                    shape = backgroundShape,
                    fillColor = itemView.getCompatColor(android.R.color.white),
                    strokeColor = itemView.getCompatColor(R.color.powder_pink),
                    strokeWidth = itemView.dpF(1)
                )

                val shapeRadii = FloatArray(8) {
                    itemView.dpF(20)
                }
                // The mask has the same 20dp outline, which keeps the pressed ripple inside the
                // rounded corners.
                val maskShape = RoundRectShape(shapeRadii, null, null)
                val maskDrawable = ShapeDrawable(maskShape)

                itemView.background = RippleDrawable(pressedStateColor, strokeRoundRectDrawable, maskDrawable)

                return SuggestedFilterTrainingViewHolder(itemView)
            }
        }
    }

    /**
     * Assigning a new list notifies the adapter. appendList and onTrainingFavoriteUpdated change
     * the list in place without using this setter, so they notify on their own.
     */
    var data: MutableList<MinimalTraining> = mutableListOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SuggestedFilterTrainingViewHolder {
        return SuggestedFilterTrainingViewHolder.create(parent)
    }

    override fun getItemCount(): Int {
        return data.size
    }


    /**
     * A null list becomes an empty one. The copy means a later appendList changes the adapter's
     * own list, not the caller's.
     */
    fun submitList(list: List<MinimalTraining>?) {
        data = list?.toMutableList() ?: mutableListOf()
        notifyDataSetChanged()
    }

    /**
     * A null list appends nothing but still causes a full rebind.
     */
    fun appendList(list: List<MinimalTraining>?) {
        data.addAll(list?.toMutableList() ?: mutableListOf())
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: SuggestedFilterTrainingViewHolder, position: Int) {
        val training: MinimalTraining = data[position]
        holder.itemView.run {
            if (isLocked) {
                alpha = 0.5f
            } else {
                alpha = 1f
            }
            // The position captured here is the one at bind time, and it is passed back to
            // favoriteListener along with the training.
            findViewById<AppCompatImageView>(R.id.main_favorite_icon).setImageResource(if (training.isFavorite) R.drawable.ic_favorite_active else R.drawable.ic_favorite_inactive)
            findViewById<AppCompatImageView>(R.id.main_favorite_icon).setOnClickListener { favoriteListener(training, position) }
            // For example, sport "Yoga" with speciality "Vinyasa" shows "Yoga - Vinyasa"; a null
            // or empty speciality shows only "Yoga".
            findViewById<AppCompatTextView>(R.id.holder_exercise_details_training_category).text = StringBuilder().apply {
                append(training.sport.name)
                if (training.speciality.isNullOrEmpty().not()) {
                    append(" - ${training.speciality}")
                }
            }
            // If the sport has no category, the text becomes transparent.
            findViewById<AppCompatTextView>(R.id.holder_exercise_details_training_category).setTextColor(training.sport.category?.colorInt ?: Color.TRANSPARENT)
            // Duration is stored in seconds, and both branches round down to whole minutes, so 150
            // becomes 2. Duration.toMinutes needs API 26, which is why the version check is there.
            findViewById<AppCompatTextView>(R.id.holder_exercise_details_training_duration).text = context.getString(
                R.string.details_training_duration,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Duration.ofSeconds(training.duration.toLong()).toMinutes().toInt()
                } else {
                    training.duration / 60
                }
            )
            findViewById<AppCompatTextView>(R.id.holder_exercise_details_training_name).text = training.name
            findViewById<AppCompatTextView>(R.id.holder_exercise_details_training_name).setTextColor(ContextCompat.getColor(context, nameColor))

            val chipGroup = findViewById<ChipGroup>(R.id.holder_exercise_details_training_body_zone)
            // A recycled holder may still hold chips from an earlier training, so they are cleared
            // before new ones are added.
            chipGroup.removeAllViews()

            // At most two chips: the first zone by name, then one counting the remaining zones
            for (i in 0 until if (training.bodyZones.size >= 2) 2 else training.bodyZones.size) {
                val zone = training.bodyZones[i]

                if (i == 0) {
                    (Chip(chipGroup.context).apply {
                        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(40))
                        setChipDrawable(ChipDrawable.createFromResource(context, R.xml.chip_main_exercise_body_zone))
                        setTextAppearanceCompat(R.style.Neoness_Main_TextAppearance_Chip)
                        text = zone.name
                    }).run {
                        chipGroup.addView(this)
                    }
                } else {
                    (Chip(chipGroup.context).apply {
                        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(40))
                        setChipDrawable(ChipDrawable.createFromResource(context, R.xml.chip_main_exercise_body_zone))
                        setTextAppearanceCompat(R.style.Neoness_Main_TextAppearance_Chip)
                        // With four zones, the row shows the first zone's name and then this chip,
                        // formatted with 3. With no zones, no chips are added.
                        text = String.format(resources.getString(R.string.label_more), training.bodyZones.size.minus(1))
                    }).run {
                        chipGroup.addView(this)
                    }
                }
            }

            findViewById<MainDifficultyIndicator>(R.id.holder_exercise_details_training_level_indicator).level = training.level
            // The indicator's stroke color uses the same category color as the category text, with
            // transparent as the fallback.
            findViewById<MainDifficultyIndicator>(R.id.holder_exercise_details_training_level_indicator).strokeColor = training.sport.category?.colorInt ?: Color.TRANSPARENT
            findViewById<LinearLayout>(R.id.holder_exercise_details_training_image_container).run {
                // The container starts out hidden and is shown only when pictures is non-null and
                // holds at least one entry.
                visibility = View.GONE
                training.pictures?.let { pictures ->
                    visibility = View.VISIBLE
                    when (pictures.size) {
                        0 -> {
                            visibility = View.GONE
                        }
                        1 -> {
                            findViewById<AppCompatImageView>(R.id.holder_exercise_details_training_image_1).loadImage(pictures[0])
                            // INVISIBLE keeps the unused slots' space in the layout, so the filled
                            // images keep their positions.
                            findViewById<AppCompatImageView>(R.id.holder_exercise_details_training_image_2).visibility = View.INVISIBLE
                            findViewById<AppCompatImageView>(R.id.holder_exercise_details_training_image_3).visibility = View.INVISIBLE
                        }
                        2 -> {
                            findViewById<AppCompatImageView>(R.id.holder_exercise_details_training_image_1).loadImage(pictures[0])
                            findViewById<AppCompatImageView>(R.id.holder_exercise_details_training_image_2).loadImage(pictures[1])
                            findViewById<AppCompatImageView>(R.id.holder_exercise_details_training_image_3).visibility = View.INVISIBLE
                        }
                        else -> {
                            // With more than three pictures, only the first three are shown.
                            findViewById<AppCompatImageView>(R.id.holder_exercise_details_training_image_1).loadImage(pictures[0])
                            findViewById<AppCompatImageView>(R.id.holder_exercise_details_training_image_2).loadImage(pictures[1])
                            findViewById<AppCompatImageView>(R.id.holder_exercise_details_training_image_3).loadImage(pictures[2])
                        }
                    }
                }
            }

            setOnClickListener { listener(training, position) }
        }
    }

    /**
     * When isFromDetail is true, the stored flag copies training.isFavorite. Otherwise it stores
     * the opposite of the passed training's flag, not of data[index]'s flag, so a training passed
     * with true is stored as false. index must be inside data.
     */
    fun onTrainingFavoriteUpdated(training: MinimalTraining, index: Int, isFromDetail: Boolean = false) {
        data[index].isFavorite = if (isFromDetail) training.isFavorite else training.isFavorite.not()
        notifyDataSetChanged()
    }

    /**
     * An empty url hides the image but keeps its space. Any other url is loaded by Glide with 2dp
     * rounded corners.
     */
    private fun AppCompatImageView.loadImage(url: String) {
        if (url.isEmpty()) {
            visibility = View.INVISIBLE
        } else {
            visibility = View.VISIBLE
            val request: GlideRequest<Drawable> = GlideApp.with(this)
                .load(url)
                .apply(RequestOptions.bitmapTransform(RoundedCorners(dp(2))))
            // The same flat color drawable is used while loading and when loading fails.
            val placeholder = ColorDrawable(getCompatColor(R.color.very_light_pink))
            request.error(placeholder)
            request.placeholder(placeholder)
            request.into(this)
        }
    }

    /**
     * Adds 16dp on both sides of each card. The first card gets 16dp on top and the others 8dp;
     * the last card gets 16dp below and the others 8dp. Two neighboring cards are therefore 8 + 8
     * = 16dp apart.
     */
    class Decoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)

            val horizontalMargin = view.dp(16)
            val topMargin = if (parent.getChildAdapterPosition(view) == 0) view.dp(16) else view.dp(8)
            val bottomMargin = view.dp(16)
            val bottomMarginSmall = view.dp(8)

            // If no adapter is attached, the safe call yields null, the comparison is false and
            // the small bottom margin is used.
            outRect.set(horizontalMargin, topMargin, horizontalMargin, if (parent.getChildAdapterPosition(view) == parent.adapter?.itemCount?.minus(1)) {
                bottomMargin
            } else {
                bottomMarginSmall
            })
        }
    }

}
