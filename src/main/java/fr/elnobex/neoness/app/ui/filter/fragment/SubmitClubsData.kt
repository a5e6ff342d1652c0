/*
 * Shows club pages in the filter list through the club adapter, after emptying the recycled holder
 * pool.
 */
package fr.elnobex.neoness.app.ui.filter.fragment

import androidx.paging.PagingData
import androidx.recyclerview.widget.RecyclerView
import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.model.ProfilingClub

suspend fun FilterListFragment.submitClubsData(data: PagingData<ProfilingClub>) {
    view!!.findViewById<RecyclerView>(R.id.filter_list_recycler_view).recycledViewPool.clear()
    // Suspends while collecting, and a later call replaces this stream.
    clubAdapter.submitData(data)
}
