/*
 * Shows paged machines as checkable rows. A row is checked when its id appears in selectedData.
 * User toggles go to the callback with the bind-time position and the machine. The adapter never
 * changes selectedData itself. The companion compares items for PagingDataAdapter, and Decoration
 * sets the row spacing.
 */
package fr.elnobex.neoness.app.ui.filter.adapter

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import fr.elnobex.neoness.app.view.FilterCheckableItemView
import fr.elnobex.neoness.app.view.extension.dp
import fr.elnobex.neoness.app.view.onCheckChange
import fr.elnobex.neoness.data.model.MinimalMachine

class FilterMachineAdapter(
    private val onFilterCheckListener: (
        position: Int,
        isChecked: Boolean,
        machine: MinimalMachine,

    ) -> Unit
) :
    PagingDataAdapter<MinimalMachine, RecyclerView.ViewHolder>(Companion) {
    var selectedData: List<MinimalMachine>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = FilterCheckableItemView(parent.context)
        return ItemViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Paging returns null for a placeholder that has not loaded yet; here that ends in an
        // exception.
        val item = getItem(position) ?: throw IllegalStateException("Item is null")
        val itemView = holder.itemView as FilterCheckableItemView
        itemView.item = item
        // Position is captured when the row is bound and does not follow later shifts in the list.
        itemView.onCheckChange { _, checked ->
            onFilterCheckListener(position, checked, item)
        }
        itemView.setChecked(isSelected(item.id))
    }

    /**
     * Matches by id only, so a selected entry with id 7 checks any machine with id 7, even if
     * other fields differ. A null selection checks nothing.
     */
    private fun isSelected(id: Int) = selectedData?.any { it.id == id } ?: false

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class Decoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            val position = parent.getChildAdapterPosition(view)
            val regularSpacing = 16
            val smallSpacing = 5
            val start = view.dp(regularSpacing)
            // Every row gets 5dp above it, and the first row gets no extra margin. Only the last
            // row gets 16dp below it.
            val top = view.dp(smallSpacing)
            val end = view.dp(regularSpacing)
            val bottom = if (position == (parent.adapter?.let { it.itemCount - 1 } ?: 0)) {
                view.dp(regularSpacing)
            } else view.dp(smallSpacing)
            outRect.set(start, top, end, bottom)
        }
    }

    companion object : DiffUtil.ItemCallback<MinimalMachine>() {
        override fun areItemsTheSame(oldItem: MinimalMachine, newItem: MinimalMachine): Boolean {
            // Reference identity means a freshly loaded copy of the same machine counts as a
            // different item, which gives a remove and an insert instead of an update.
            return oldItem === newItem
        }

        override fun areContentsTheSame(oldItem: MinimalMachine, newItem: MinimalMachine): Boolean {
            // Uses MinimalMachine's equals to decide whether the row must be rebound.
            return oldItem == newItem
        }
    }
}
