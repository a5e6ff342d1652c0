/*
 * Shows a list of ProfilingLevel entries, each as a name over a description in the platform
 * two-line list item. Each row is sized to a quarter of the list's height, so four rows fill it.
 * The ListAdapter diffs each submitted list with the companion callback. The holder factory
 * inflates and styles a row, then binding sets the row's vertical alignment and texts.
 */
package fr.elnobex.neoness.app.ui.profiling.adapter

import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.model.ProfilingLevel

class LevelAdapter : ListAdapter<ProfilingLevel, LevelAdapter.LevelViewHolder>(Companion) {

    companion object : DiffUtil.ItemCallback<ProfilingLevel>() {

        override fun areItemsTheSame(oldItem: ProfilingLevel, newItem: ProfilingLevel): Boolean {

            // Items count as the same only when they are the same instance. An equal but newly
            // created level is therefore treated as a removal plus an insertion.
            return oldItem === newItem
        }

        override fun areContentsTheSame(oldItem: ProfilingLevel, newItem: ProfilingLevel): Boolean {

            // Relies on ProfilingLevel's equals and is only consulted after areItemsTheSame
            // returned true.
            return oldItem == newItem
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LevelViewHolder {

        return LevelViewHolder.createLayout(parent)
    }

    override fun onBindViewHolder(holder: LevelViewHolder, position: Int) {

        val level = getItem(position)
        (holder.itemView as RelativeLayout).gravity = when (position) {
            // The first row aligns its content to the top, the last to the bottom, and the rest
            // centre it. With a single item, position 0 matches first, so that row goes to the
            // top.
            0 -> Gravity.TOP
            itemCount - 1 -> Gravity.BOTTOM
            else -> Gravity.CENTER_VERTICAL
        }
        holder.text1.apply {
            // New layout params are set on every bind, giving full width and a zero top margin
            // whatever the inflated layout specified.
            this.layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                topMargin = 0
            }
        }.text = level.name
        holder.text2.run {
            this.text = level.description
        }
    }

    class LevelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        companion object {

            fun createLayout(parent: ViewGroup): LevelViewHolder {

                val view =
                    LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false)
                // Each row takes the parent's full width and a quarter of its height, read when
                // the holder is created; a parent 800 px high gives rows 200 px high.
                view.layoutParams = ViewGroup.LayoutParams(parent.width, parent.height / 4)
                view.findViewById<TextView>(android.R.id.text1).run {
                    // The setTextAppearance overload without a Context exists only from API 23
                    // (M), so older versions use the Context overload.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        this.setTextAppearance(this.context, R.style.Neoness_Profiling_Level_ListItemTitle)
                    } else {
                        this.setTextAppearance(R.style.Neoness_Profiling_Level_ListItemTitle)
                    }
                }
                view.findViewById<TextView>(android.R.id.text2).run {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        this.setTextAppearance(this.context, R.style.Neoness_Profiling_Level_ListItemBody)
                    } else {
                        this.setTextAppearance(R.style.Neoness_Profiling_Level_ListItemBody)
                    }
                }

                return LevelViewHolder(view)
            }
        }

        /**
         * Looked up once per holder, so binding does not search the view tree again.
         */
        val text1: TextView = itemView.findViewById(android.R.id.text1)
        val text2: TextView = itemView.findViewById(android.R.id.text2)
    }
}
