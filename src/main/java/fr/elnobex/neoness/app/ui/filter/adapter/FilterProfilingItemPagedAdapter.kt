/*
 * Shows a paged list of ProfilingItem entries as checkable filter rows, ticking those whose id
 * appears in selectedData and reporting each user toggle, with its item, to the constructor
 * callback. The owner must set selectedItemType and selectedData before items are bound, because
 * every bind reads both. Paging supplies items through the companion DiffUtil callback, and
 * Decoration adds the spacing around rows.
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
import fr.elnobex.neoness.data.model.ProfilingItem

class FilterProfilingItemPagedAdapter(private val onFilterCheckListener: (view: View, isChecked: Boolean, filter: ProfilingItem) -> Unit) :
    PagingDataAdapter<ProfilingItem, RecyclerView.ViewHolder>(
        Companion
    ) {

    // Applied Values
    var selectedItemType: Any? = null
    /**
     * Items already applied as filters; a null or empty list means no row is shown as checked.
     */
    var selectedData: List<ProfilingItem>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemViewHolder(FilterCheckableItemView(parent.context))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A missing item, such as a paging placeholder, is not drawn but raises an
        // IllegalStateException.
        getItem(position)?.let { item ->
            (holder.itemView as FilterCheckableItemView).apply {
                itemType = selectedItemType
                this.item = item
                // Detach the previous listener so restoring the checked state does not notify it
                onCheckChange { _, _ -> }
                isChecked = isSelected(item.id)
                onCheckChange { view, isChecked -> onFilterCheckListener(view, isChecked, item) }
            }
        } ?: throw IllegalStateException("Item is null")
    }

    private fun isSelected(id: Int): Boolean {
        // Matches on id only, so a different ProfilingItem instance with the same id still counts
        // as selected.
        return when (selectedData.isNullOrEmpty()) {
            true -> false
            false -> selectedData!!.any { it.id == id }
        }
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    companion object : DiffUtil.ItemCallback<ProfilingItem>() {
        override fun areItemsTheSame(oldItem: ProfilingItem, newItem: ProfilingItem): Boolean {
            // Identity means only the very same instance counts as the same item, so an equal
            // object from a fresh load is treated as a new entry.
            return oldItem === newItem
        }

        override fun areContentsTheSame(oldItem: ProfilingItem, newItem: ProfilingItem): Boolean {
            return oldItem == newItem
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
            // With three items, position 0 gets 16dp on top and 5dp below, position 1 gets 5dp on
            // both sides, position 2 gets 5dp on top and 16dp below, and left and right are always
            // 16dp.
            val itemPosition = parent.getChildAdapterPosition(view)
            val bigSpace = view.dp(16)
            val smallSpace = view.dp(5)
            outRect.set(
                bigSpace,
                if (itemPosition == 0) bigSpace else smallSpace,
                bigSpace,
                if (itemPosition == (parent.adapter?.itemCount?.minus(1)
                        ?: 0)
                ) bigSpace else smallSpace
            )
        }
    }
}
