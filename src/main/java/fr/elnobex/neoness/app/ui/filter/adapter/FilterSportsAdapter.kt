/*
 * Shows a fixed, non-paged list of sport ProfilingItem entries as checkable filter rows and
 * forwards each toggle, with its item, to the constructor callback. Assigning data redraws the
 * whole list. selectedData decides which rows start checked, and Decoration spaces the rows.
 */
package fr.elnobex.neoness.app.ui.filter.adapter

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import fr.elnobex.neoness.app.view.FilterCheckableItemView
import fr.elnobex.neoness.app.view.extension.dp
import fr.elnobex.neoness.app.view.onCheckChange
import fr.elnobex.neoness.app.viewmodel.TrainingFilterType
import fr.elnobex.neoness.data.model.ProfilingItem

class FilterSportsAdapter(private val onFilterCheckListener: (view: View, isChecked: Boolean, filter: ProfilingItem) -> Unit) :
    RecyclerView.Adapter<FilterSportsAdapter.ItemViewHolder>() {

    // Applied Values
    var selectedData: List<ProfilingItem>? = null

    /**
     * Every assignment triggers a full redraw, even when only one entry changed.
     */
    var data: List<ProfilingItem> = listOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(FilterCheckableItemView(parent.context))
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = data[position]
        (holder.itemView as FilterCheckableItemView).apply {
            // Rows here always carry the Sport filter type rather than a value the caller
            // configures.
            itemType = TrainingFilterType.Sport
            this.item = item
            onCheckChange { view, isChecked -> onFilterCheckListener(view, isChecked, item) }
            isChecked = isSelected(item)
        }
    }

    private fun isSelected(profilingItem: ProfilingItem): Boolean {
        // A null or empty selection leaves every row unchecked.
        return when (selectedData.isNullOrEmpty()) {
            true -> false
            // Uses equals on the whole item, so a selected entry only matches if all its compared
            // fields are equal, not just its id.
            false -> selectedData!!.contains(profilingItem)
        }
    }

    /**
     * Count follows data, so an empty list shows no rows.
     */
    override fun getItemCount() = data.count()

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class Decoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            // Top and bottom offsets are 16dp on the first and last rows and 5dp elsewhere, and a
            // sole item gets 16dp on both.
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
