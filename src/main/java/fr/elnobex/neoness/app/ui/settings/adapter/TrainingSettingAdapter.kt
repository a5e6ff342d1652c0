/*
 * Shows a list of setting rows, each with a title, a description and a switch, built from pairs of
 * a setting action and its on/off flag. Binding fills a row from its pair. Toggling the switch
 * writes the new flag back into `data`, so the list always holds the current switch states for the
 * caller to read. The nested decoration draws a thin inset divider under every visible row except
 * a fixed set of positions.
 */
package fr.elnobex.neoness.app.ui.settings.adapter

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

class TrainingSettingAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Assigning a new list rebinds every row. Changes made inside the list, such as those from the
     * switch listener, do not notify the adapter.
     */
    var data: MutableList<Pair<TrainingSettingAction, Boolean>> = mutableListOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return TrainingSettingsViewHolder.createHolder(parent)
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is TrainingSettingsViewHolder -> {
                // The old listener must be removed before binding: setting `isChecked` on a
                // recycled switch would otherwise fire the previous row's listener and overwrite
                // that row's flag.
                holder.itemView.findViewById<SwitchCompat>(R.id.holder_training_settings_switch)
                    .setOnCheckedChangeListener(null)
                holder.bind(data[position])
                // The listener holds the position it was bound with, and each toggle replaces only
                // the Boolean of that entry.
                holder.itemView.findViewById<SwitchCompat>(R.id.holder_training_settings_switch)
                    .setOnCheckedChangeListener { _, isChecked ->
                        data[position] = data[position].first to isChecked
                    }
            }
        }
    }

    class TrainingSettingsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Title and description come from string resource ids on the action, and the switch state
         * comes from the pair's second value.
         */
        fun bind(trainingSettingAction: Pair<TrainingSettingAction, Boolean>) {
            itemView.run {
                findViewById<AppCompatTextView>(R.id.holder_training_settings_title).text =
                    resources.getString(trainingSettingAction.first.titleResource)
                findViewById<AppCompatTextView>(R.id.holder_training_settings_description).text =
                    resources.getString(trainingSettingAction.first.descriptionResource)
                findViewById<SwitchCompat>(R.id.holder_training_settings_switch).isChecked =
                    trainingSettingAction.second
            }
        }

        companion object {
            internal fun createHolder(parent: ViewGroup): TrainingSettingsViewHolder {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.holder_training_settings, parent, false)
                return TrainingSettingsViewHolder(
                    view
                )
            }
        }
    }

    class SettingItemDecoration : RecyclerView.ItemDecoration() {

        val paint = Paint().apply { isAntiAlias = true }

        /**
         * Runs after the rows are drawn, so the dividers sit on top of them. Each divider is 1dp
         * tall, starts at the row's bottom plus its bottom margin, and runs from 16dp to 16dp
         * short of the right padding. For example, at density 2 a row whose bottom is 200px with
         * no margin gets a rect from top 200 to bottom 202, with left edge 32.
         */
        override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            paint.color = parent.getCompatColor(R.color.light_periwinkle_two)
            val right = parent.width - parent.paddingRight

            val childCount = parent.childCount
            for (i in 0 until childCount) {
                val child = parent.getChildAt(i)
                val childAdapterPosition = parent.getChildAdapterPosition(child)
                // These positions get no divider line below them
                if (childAdapterPosition == 0
                    || childAdapterPosition == 1
                    || childAdapterPosition == 2
                    || childAdapterPosition == 5
                    || childAdapterPosition == 6
                )
                    continue

                val params = child.layoutParams as RecyclerView.LayoutParams

                val top = child.bottom + params.bottomMargin
                val bottom = top + child.dp(1)

                val rect = Rect(child.dp(16), top, right - child.dp(16), bottom)

                c.drawRect(rect, paint)
            }
        }
    }
}
