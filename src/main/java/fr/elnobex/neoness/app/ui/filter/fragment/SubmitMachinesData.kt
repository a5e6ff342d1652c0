/*
 * Shows machine pages in the filter list through the machine adapter.
 */
package fr.elnobex.neoness.app.ui.filter.fragment

import androidx.paging.PagingData
import androidx.recyclerview.widget.RecyclerView
import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.model.MinimalMachine

suspend fun FilterListFragment.submitMachinesData(data: PagingData<MinimalMachine>) {
    // Throws if called before the fragment's view exists or after it is gone.
    view!!.findViewById<RecyclerView>(R.id.filter_list_recycler_view).recycledViewPool.clear()
    machineAdapter.submitData(data)
}
