/*
 * Shows goal pages in the filter list through the shared profiling-item adapter.
 */
package fr.elnobex.neoness.app.ui.filter.fragment

import androidx.paging.PagingData
import androidx.recyclerview.widget.RecyclerView
import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.model.ProfilingItem

suspend fun FilterListFragment.submitGoalsData(data: PagingData<ProfilingItem>) {
    // Emptying the pool keeps holders recycled from earlier lists from being reused.
    view!!.findViewById<RecyclerView>(R.id.filter_list_recycler_view).recycledViewPool.clear()
    profilingItemPagedAdapter.submitData(data)
}
