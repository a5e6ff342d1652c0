/*
 * Shows a map of profiling items and their checked flags as a two-column grid of toggle views.
 * Assigning `data` copies the entries into `_data` and refreshes the list. Each bind reads its
 * pair from `_data`, and each toggle writes the new flag back into `_data` before calling
 * `listener`. When the count is odd, the last item is wrapped in a full-width centering container
 * so it sits alone in its row.
 */
package fr.elnobex.neoness.app.ui.profiling.adapter

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.view.get
import androidx.recyclerview.widget.RecyclerView
import fr.elnobex.neoness.app.view.ProfilingItemView
import fr.elnobex.neoness.app.view.extension.dp
import fr.elnobex.neoness.app.view.onCheckChange
import fr.elnobex.neoness.data.model.ProfilingItem

class ChooserAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The setter rebuilds `_data` from the entries in the map's iteration order, so that order
     * fixes each item's position.
     */
    var data: Map<ProfilingItem, Boolean> = mapOf()
        set(value) {
            field = value
            _data = value.map { it.key to it.value }.toMutableList()
            notifyDataSetChanged()
        }

    /**
     * Working copy of the checked states, changed in place by toggles so that a rebind after
     * scrolling shows the state the user last chose.
     */
    var _data: MutableList<Pair<ProfilingItem, Boolean>> = mutableListOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Called with the toggled view, its new checked state and its item, after `_data` has been
     * updated.
     */
    internal var listener: ((View, Boolean, ProfilingItem) -> Unit)? = null

    // The last item of an odd-sized list is centered in its own row
    override fun getItemViewType(position: Int): Int = when {
        (position == itemCount - 1) && (position % 2 == 0) -> LAST_ROW
        else -> ROW
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        createHolder(parent, viewType)

    /**
     * The count drives the row type: with 5 entries, position 4 is last and even, so it gets
     * LAST_ROW; with 4 entries, position 3 is odd, so every row is ROW.
     */
    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A LAST_ROW holder's item view is a LinearLayout, so the toggle view is its first child.
        val view: ProfilingItemView = when (holder.itemViewType) {
            ROW -> holder.itemView as ProfilingItemView
            else -> (holder.itemView as LinearLayout)[0] as ProfilingItemView
        }

        with(_data[position]) {
            val item = this.first
            val isChecked = this.second
            view.item = item
            // Detach the previous callback so restoring the checked state does not notify it
            view.onCheckChange { _, _ -> }
            view.isChecked = isChecked
            // Stores the new state at this position before forwarding it, so later binds of the
            // position restore it.
            view.onCheckChange { _view, _isChecked ->
                _data[position] = item to _isChecked
                listener?.invoke(_view, _isChecked, item)
            }
        }
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    private companion object ViewHolderCreator {

        const val ROW = 0
        const val LAST_ROW = 1

        /**
         * Both row types use cells of (screen width − 64dp) / 2; for example, on a 1080px screen
         * at density 3 that is (1080 − 192) / 2 = 444px.
         */
        fun createHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            return when {
                viewType == ROW -> ProfilingItemView(parent.context).let { view ->
                    view.layoutParams = ViewGroup.LayoutParams(
                        view.resources.displayMetrics.widthPixels.minus(view.dp(64)).div(2),
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    ItemViewHolder(view)
                }
                else -> LinearLayout(parent.context).apply {
                    clipToPadding = false
                    gravity = Gravity.CENTER_HORIZONTAL
                    background = ColorDrawable(Color.TRANSPARENT)
                    dp(8).let { setPadding(it, it, it, it) }
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )

                    addView(ProfilingItemView(parent.context).let { view ->
                        view.layoutParams = ViewGroup.LayoutParams(
                            view.resources.displayMetrics.widthPixels.minus(view.dp(64)).div(2),
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                        view
                    })
                }.let { ItemViewHolder(it) }
            }
        }
    }
}
