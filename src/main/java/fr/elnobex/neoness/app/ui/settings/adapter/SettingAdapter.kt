/*
 * Builds the settings screen from one fixed mixed list. Int entries are header string resources
 * and SettingActionItem entries are tappable rows; getItemViewType tells them apart by type and
 * onBindViewHolder casts them back. Only the notification row shows a switch, read from shared
 * preferences at bind time, and updateNotificationSwitch rebinds it after the preference changes.
 * SettingItemDecoration skips hard-coded positions of this list, so adding, removing or reordering
 * rows means updating those positions too.
 */
package fr.elnobex.neoness.app.ui.settings.adapter

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.view.extension.dp
import fr.elnobex.neoness.app.view.extension.getCompatColor

/**
 * The settings list: section headers (string resources) followed by their SettingActionItem rows.
 * A tap on a row calls the listener with the row's action and its view.
 */
class SettingAdapter(
    private val listener: (SettingActionItem, View) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Headers sit at positions 0, 2 and 6; SettingItemDecoration draws no line below them nor below
     * the last row of the first two sections (positions 1 and 5).
     */
    private val rows: List<Any> = listOf(
        R.string.my_neoness_setting_section_account,
        SettingActionItem.MEMBER_INFO,
        R.string.my_neoness_setting_section_preferences,
        SettingActionItem.TRAINING_SETTING,
        SettingActionItem.FITNESS_TEST,
        SettingActionItem.NOTIFICATION,
        R.string.my_neoness_setting_section_about,
        SettingActionItem.HELP_CENTER,
        SettingActionItem.TERM_CONDITION,
        SettingActionItem.CONFIDENTIALITY,
        SettingActionItem.SUBMIT_BUG,
        SettingActionItem.LOG_OUT,
        SettingActionItem.DELETE_ACCOUNT
    )

    /**
     * Any entry that is not a SettingActionItem is treated as a header. Besides actions, rows may
     * therefore hold only Int string resources.
     */
    override fun getItemViewType(position: Int): Int =
        if (rows[position] is SettingActionItem) ITEM else HEADER

    override fun getItemCount(): Int = rows.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            // Any other view type falls through to the row holder.
            HEADER -> HeaderViewHolder(inflater.inflate(R.layout.holder_setting_header, parent, false))
            else -> SettingViewHolder(inflater.inflate(R.layout.holder_setting, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is HeaderViewHolder -> holder.bind(rows[position] as Int)
            is SettingViewHolder -> {
                val action = rows[position] as SettingActionItem
                holder.bind(action)
                // The click listener is set on every bind. When a holder is recycled, this
                // replaces the listener left by the row it showed before.
                holder.itemView.setOnClickListener { listener(action, it) }
            }
        }
    }

    /**
     * Rebinds the notification row, whose switch shows the "is_notification_checked" preference
     * that SettingFragment refreshes on every start.
     */
    fun updateNotificationSwitch() {
        // With the current list, indexOf resolves to position 5.
        notifyItemChanged(rows.indexOf(SettingActionItem.NOTIFICATION))
    }

    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(titleRes: Int) {
            (itemView as AppCompatTextView).setText(titleRes)
        }
    }

    class SettingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(action: SettingActionItem) {
            itemView.findViewById<AppCompatTextView>(R.id.tvNotificationName).setText(action.titleResource)
            itemView.findViewById<SwitchCompat>(R.id.swNotification).apply {
                // Visibility is set on every bind because holders are recycled between rows.
                // isChecked is written only for the notification row, since on the others the
                // switch is hidden.
                visibility = if (action == SettingActionItem.NOTIFICATION) View.VISIBLE else View.GONE
                if (action == SettingActionItem.NOTIFICATION) {
                    // Reads the stored value at bind time, using false when the key is absent.
                    isChecked = context.getSharedPreferences("user_shared_preference", Context.MODE_PRIVATE)
                        .getBoolean("is_notification_checked", false)
                }
            }
        }
    }

    /**
     * Draws a 1dp line under each visible row, inset 16dp from both sides, except under the
     * headers and the last row of a section.
     */
    class SettingItemDecoration : RecyclerView.ItemDecoration() {

        /**
         * Reused for every draw, with its color set again on each pass.
         */
        val paint = Paint().apply { isAntiAlias = true }

        override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            paint.color = parent.getCompatColor(R.color.light_periwinkle_two)
            // The right edge of the content area; each line stops 16dp before it.
            val right = parent.width - parent.paddingRight

            for (i in 0 until parent.childCount) {
                val child = parent.getChildAt(i)
                val childAdapterPosition = parent.getChildAdapterPosition(child)
                // The skipped positions are the headers 0, 2 and 6 and the section-ending rows 1
                // and 5.
                if (childAdapterPosition == 0
                    || childAdapterPosition == 1
                    || childAdapterPosition == 2
                    || childAdapterPosition == 5
                    || childAdapterPosition == 6
                )
                    continue

                val params = child.layoutParams as RecyclerView.LayoutParams
                // Each line starts right under the child's bottom margin and is one dp tall.
                val top = child.bottom + params.bottomMargin
                val bottom = top + child.dp(1)
                // Example: in a 360px-wide list with no right padding, if dp(16) is 48px, the line
                // runs from x=48 to x=312.
                c.drawRect(Rect(child.dp(16), top, right - child.dp(16), bottom), paint)
            }
        }
    }

    private companion object {
        /**
         * View type ids returned by getItemViewType and matched in onCreateViewHolder.
         */
        const val HEADER = 0
        const val ITEM = 1
    }
}
