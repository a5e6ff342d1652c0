/*
 * Shows body-zone pages in the filter list through the item adapter shared with goals and training
 * places.
 */
package fr.elnobex.neoness.app.ui.filter.fragment

import androidx.paging.PagingData
import androidx.recyclerview.widget.RecyclerView
import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.model.ProfilingItem

suspend fun FilterListFragment.submitBodyZonesData(data: PagingData<ProfilingItem>) {
    // The view!! call throws if the fragment has no view yet.
    view!!.findViewById<RecyclerView>(R.id.filter_list_recycler_view).recycledViewPool.clear()
    profilingItemPagedAdapter.submitData(data)
}
