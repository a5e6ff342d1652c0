/*
 * Shows each Badge as a card with its current level's name, icon, color, progress and short
 * description, and passes a tap on a card to the constructor's lambda. Setting data replaces the
 * whole list and rebinds every row. MyMedalViewHolder only carries the inflated view, and
 * onBindViewHolder looks up the child views on each bind.
 */
package fr.elnobex.neoness.app.ui.main.profile.adapter

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.graphics.drawable.shapes.RoundRectShape
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.view.drawable.ShapeWithStrokeDrawable
import fr.elnobex.neoness.app.view.extension.dp
import fr.elnobex.neoness.app.view.extension.dpF
import fr.elnobex.neoness.app.view.extension.getCompatColor
import fr.elnobex.neoness.app.view.extension.getCompatColorStateList
import fr.elnobex.neoness.data.model.Badge
import fr.elnobex.neoness.data.model.BadgeLevel
import kotlinx.android.synthetic.main.holder_profile_my_medals.view.*

class MyBadgesAdapter(
    private val onBadgeClickedListener: (Badge) -> Unit
) : RecyclerView.Adapter<MyBadgesAdapter.MyMedalViewHolder>() {

    var data: List<Badge> = emptyList()
        set(value) {
            field = value; notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyMedalViewHolder =
        LayoutInflater.from(parent.context).inflate(
            R.layout.holder_profile_my_medals,
            parent,
            false
        ).run(::MyMedalViewHolder)

    override fun onBindViewHolder(holder: MyMedalViewHolder, position: Int) {
        holder.itemView.apply {
            val badge = data[position]
            // The current level is the first entry in levels whose id equals currentLevelId. A
            // null levels list or no match leaves level null, and each level-based value below
            // then falls back to an empty string or 0.
            val level: BadgeLevel? = badge.levels?.firstOrNull { it.id == badge.currentLevelId }
            batch_level_name_text_view.text = level?.name ?: ""
            Glide.with(badge_icon_image_view.context).load(level?.icon).apply(
                RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .priority(Priority.HIGH)
                    .placeholder(R.drawable.ph_rectangle)
                    .error(R.drawable.ph_rectangle)
            ).into(badge_icon_image_view)
            dialog_batch_title.text = badge.name ?: ""
            // The color string is parsed for the dot, the title and the progress tint, and
            // Color.parseColor throws IllegalArgumentException for text it cannot read. Without a
            // level color, none of these three are set here.
            level?.color?.also {
                batch_level_name_text_view.apply {
                    setCompoundDrawablesRelativeWithIntrinsicBounds(
                        ShapeDrawable(OvalShape()).apply {
                            // The dot is a 9 by 9 dp oval placed at the start side of the level
                            // name, so it follows the layout direction.
                            intrinsicHeight = context.dp(9)
                            intrinsicWidth = context.dp(9)
                            setTint(Color.parseColor(it))
                        },
                        null,
                        null,
                        null
                    )
                }
                dialog_batch_title.apply {
                    setTextColor(Color.parseColor(it))
                }
                progressBar.apply {
                    progressTintList = ColorStateList.valueOf(Color.parseColor(it))
                }
            }
            // Max is set before progress because ProgressBar clamps progress to the current max. A
            // count of 3 with limit 10 fills 3 of 10, and a missing level gives max 0 and an empty
            // bar.
            progressBar.max = level?.limit ?: 0
            progressBar.progress = badge.count ?: 0
            dialog_batch_small_description_text_view.text = level?.smallDescription ?: ""
            // Count and limit are passed as format arguments and both default to 0, so count 3 and
            // limit 10 format the text with 3 and 10.
            dialog_batch_progress_text.text = context.getString(
                R.string.badge_list_progress_text,
                badge.count ?: 0,
                level?.limit ?: 0
            )
            setOnClickListener {
                onBadgeClickedListener.invoke(badge)
            }
            // The background is rebuilt on every bind. The ripple uses light_periwinkle_two over a
            // 20 dp rounded shape built with white, white_six and 1 dp, and the plain rounded
            // shape is the mask that keeps the ripple inside the corners.
            background = RippleDrawable(
                getCompatColorStateList(R.color.light_periwinkle_two),
                ShapeWithStrokeDrawable(
                    RoundRectShape(
                        FloatArray(8) { dpF(20) },
                        null,
                        null
                    ),
                    getCompatColor(android.R.color.white),
                    getCompatColor(R.color.white_six),
                    dpF(1)
                ),
                ShapeDrawable(
                    RoundRectShape(
                        FloatArray(8) { dpF(20) },
                        null,
                        null
                    )
                )
            )
        }
    }

    override fun getItemCount(): Int = data.size

    class MyMedalViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
