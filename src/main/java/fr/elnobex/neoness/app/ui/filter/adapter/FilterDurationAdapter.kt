/*
 * Lists a fixed set of profiling items as checkable rows and forwards each check change, with its
 * item, to onFilterCheckListener. Assigning data redraws every row, while selectedData only marks
 * rows as checked by id at bind time. The two icon flags are fixed per adapter and copied into
 * each row.
 */
package fr.elnobex.neoness.app.ui.filter.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import fr.elnobex.neoness.app.view.FilterCheckableItemView
import fr.elnobex.neoness.app.view.onCheckChange
import fr.elnobex.neoness.data.model.ProfilingItem

class FilterDurationAdapter(
    private val onFilterCheckListener: (View, Boolean, ProfilingItem) -> Unit,
    private val canShowIcon: Boolean = true,
    private val canShowLiveNeonessIcon: Boolean = false
) : RecyclerView.Adapter<FilterDurationAdapter.ItemViewHolder>(){

    /**
     * Not observed: changing it only affects rows bound afterwards, so it should be set before
     * data or followed by a refresh.
     */
    var selectedData: List<ProfilingItem>? = null

    var data: List<ProfilingItem> = ArrayList()
        set(value) {
            field = value
            // Full refresh with no diffing, so every visible row is rebound.
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(FilterCheckableItemView(parent.context))
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = data[position]
        (holder.itemView as FilterCheckableItemView).apply {
            // Reapplied on every bind, since recycled views may come from any position.
            canShowProfilingItemIcon = canShowIcon
            canShowLiveIcon = canShowLiveNeonessIcon
            this.item = item
            // Detach the previous listener so restoring the checked state does not notify it
            onCheckChange { _, _ -> }
            setChecked(isSelected(item.id))

            onCheckChange { checkBox: View, isChecked: Boolean ->
                onFilterCheckListener(checkBox, isChecked, item)
            }
        }
    }

    override fun getItemCount(): Int =  data.size

    /**
     * Linear scan by id; null or empty selectedData means unchecked.
     */
    private fun isSelected(id: Int): Boolean {
        if(selectedData.isNullOrEmpty()) return false
        selectedData?.forEach {
            if (it.id ==id) return true
        }
        return false
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
