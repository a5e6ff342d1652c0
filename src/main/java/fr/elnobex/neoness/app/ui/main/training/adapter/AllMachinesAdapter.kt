/*
 * Binds paged MinimalMachine items to cards that show a name, an optional code, a club count with
 * two fonts, up to three body-zone chips and a photo. The photo comes from a local download when
 * one exists and from the remote address otherwise. MachineViewHolder builds each card's rounded
 * ripple background once per inflated view, and onBindViewHolder fills it per position, clearing
 * chips left over from recycling. Decoration spaces the cards, and the companion object serves as
 * the diff callback handed to the paging base class.
 */
package fr.elnobex.neoness.app.ui.main.training.adapter

import android.content.res.ColorStateList
import android.graphics.Rect
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.os.Environment
import android.text.Spanned
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipDrawable
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.view.drawable.ShapeWithStrokeDrawable
import fr.elnobex.neoness.app.view.extension.dp
import fr.elnobex.neoness.app.view.extension.dpF
import fr.elnobex.neoness.app.view.extension.getCompatColor
import fr.elnobex.neoness.app.view.extension.getCompatTypefaceSpan
import fr.elnobex.neoness.app.view.extension.setTextAppearanceCompat
import fr.elnobex.neoness.app.view.glide.GlideApp
import fr.elnobex.neoness.app.view.glide.transformations.LeftCornerRadiusTransformation
import fr.elnobex.neoness.data.model.MinimalMachine
import java.io.File
import java.util.Locale
import com.bumptech.glide.request.RequestOptions
import kotlinx.android.synthetic.main.holder_all_machines.view.*

class AllMachinesAdapter(
    private val listener: (MinimalMachine, View) -> Unit
) : PagingDataAdapter<MinimalMachine, AllMachinesAdapter.MachineViewHolder>(
    Companion
) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        MachineViewHolder.create(parent)

    override fun onBindViewHolder(holder: MachineViewHolder, position: Int) {
        holder.itemView.run {
            val item = getItem(position)
            // getItem returns null for paging placeholders, so this adapter throws if placeholders
            // are enabled.
            requireNotNull(item) { "item must not be null" }
            all_machines_name.text = item.name
            all_machines_code_label.text = item.code
            // A code equal to the label_no string, ignoring case, means no code, so the label is
            // hidden rather than showing that word.
            if (item.code.lowercase(Locale.ROOT) == resources.getString(R.string.label_no).lowercase(Locale.ROOT)) {
                all_machines_code_label.visibility = View.GONE
            } else {
                all_machines_code_label.visibility = View.VISIBLE
            }
            // Label, space and number form one string so spans can split it by offset. With label
            // "Clubs" and 12 clubs this gives "Clubs 12", length 8: regular font on 0..5,
            // semi-bold on 5..8, space included.
            val clubCount = context.getString(R.string.machine_club_count_label) + " " + item.clubsCount.toString()
            val clubCountText = SpannableStringBuilder(clubCount)
            clubCountText.setSpan(
                context.getCompatTypefaceSpan(R.font.gilroy_regular),
                0,
                context.getString(R.string.machine_club_count_label).length,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )
            clubCountText.setSpan(
                context.getCompatTypefaceSpan(R.font.gilroy_semi_bold),
                context.getString(R.string.machine_club_count_label).length,
                clubCount.length,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )
            all_machines_club_count.text = clubCountText
            with(all_machines_body_zone_chip_group) {
                // Recycled views still hold the previous item's chips, so they are removed before
                // new ones are added.
                all_machines_body_zone_chip_group.removeAllViews()
                // At most three chips are shown. With 5 zones maxIndex is 2, giving two named
                // chips and a third formatted with 5 - 2 = 3. With 2 zones maxIndex is 1, and with
                // none it is -1, so the loop runs zero times.
                val maxIndex = if (item.bodyZones.size >= 3) {
                    2
                } else {
                    item.bodyZones.size - 1
                }
                for (index in 0..maxIndex) {
                    val bodyZone = item.bodyZones[index]
                    Chip(context).apply {
                        layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            dp(40)
                        )
                        setChipDrawable(
                            ChipDrawable.createFromResource(
                                context, R.xml.chip_main_exercise_body_zone
                            )
                        )
                        setTextAppearanceCompat(R.style.Neoness_Main_TextAppearance_Chip)
                        // The third chip always shows the remaining count, never a name, even when
                        // there are exactly three zones, where it shows 1.
                        if (index < 2) {
                            text = bodyZone.name
                        } else {
                            text = String.format(
                                resources.getString(R.string.label_more),
                                item.bodyZones.size - 2
                            )
                        }
                    }.also { addView(it) }
                }
            }
            // The radii pairs go clockwise from top-left, so only the top-left and bottom-left
            // corners are rounded to 16dp, matching LeftCornerRadiusTransformation on the loaded
            // image.
            val placeholderDrawable = ShapeDrawable(
                RoundRectShape(
                    floatArrayOf(
                        dpF(16), dpF(16), 0f, 0f, 0f, 0f, dpF(16), dpF(16)
                    ), null,
                    null
                )
            ).apply {
                paint.color = getCompatColor(R.color.light_periwinkle_two)
            }
            // A downloaded copy of the photo is preferred over the remote one
            val path = item.photo.substring(item.photo.lastIndexOf("/") + 1)
            // The local file is looked up by the last path segment of the photo address, so two
            // remote photos with the same file name share one local file.
            val file = File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "/Machines/Photo/$path")
            GlideApp.with(all_machines_image_view)
                .load(if (file.exists()) file.path else item.photo)
                .apply(
                    RequestOptions.bitmapTransform(
                        LeftCornerRadiusTransformation(
                            dpF(16)
                        )
                    )
                )
                .override(all_machines_image_view.width, all_machines_image_view.height)
                .placeholder(placeholderDrawable)
                .error(placeholderDrawable)
                .into(all_machines_image_view)
            setOnClickListener {
                listener(item, it)
            }
        }
    }

    class MachineViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        companion object {
            /**
             * Called once per inflated view, so the background drawables are built here rather
             * than on every bind.
             */
            fun create(parent: ViewGroup): MachineViewHolder {
                val view = LayoutInflater.from(parent.context)
                    .inflate(
                        R.layout.holder_all_machines,
                        parent,
                        false
                    )
                val rippleShape = RoundRectShape(
                    FloatArray(8) { view.dpF(16) }, null, null
                )
                // The ripple uses primaryColor over a white card with a 1dp periwinkle stroke. The
                // separate all-corner 16dp mask keeps the ripple inside the rounded card.
                view.background = RippleDrawable(
                    ColorStateList.valueOf(view.getCompatColor(R.color.primaryColor)),
                    ShapeWithStrokeDrawable(
                        shape = rippleShape,
                        fillColor = view.getCompatColor(android.R.color.white),
                        strokeColor = view.getCompatColor(R.color.light_periwinkle_two),
                        strokeWidth = view.dpF(1)
                    ),
                    ShapeDrawable(
                        RoundRectShape(
                            FloatArray(8) { view.dpF(16) }, null, null
                        )
                    )
                )
                return MachineViewHolder(view)
            }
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
            val side = view.dp(16)
            // Cards get 16dp on the outer edges of the list and 8dp on the edges between cards, so
            // two neighbours are 8 + 8 = 16dp apart. The first card gets 16dp on top and the last
            // card 16dp at the bottom.
            val top = if (parent.getChildAdapterPosition(view) == 0)
                view.dp(16)
            else view.dp(8)
            // When no adapter is attached, the last-position check is skipped and the bottom falls
            // back to 8dp.
            val bottom = if (
                parent.adapter != null &&
                parent.getChildAdapterPosition(view) == parent.adapter!!.itemCount - 1
            ) view.dp(16) else view.dp(8)
            outRect.set(side, top, side, bottom)
        }
    }

    companion object : DiffUtil.ItemCallback<MinimalMachine>() {

        /**
         * Items match only when they are the same instance, so a fresh but equal object for the
         * same machine is treated as a different item, and areContentsTheSame is never consulted
         * for it.
         */
        override fun areItemsTheSame(oldItem: MinimalMachine, newItem: MinimalMachine): Boolean {
            return oldItem === newItem
        }

        override fun areContentsTheSame(oldItem: MinimalMachine, newItem: MinimalMachine): Boolean {
            return oldItem == newItem
        }
    }
}
