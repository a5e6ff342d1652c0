/*
 * Shows paged favourite programs, reusing the item view holder from ProgramsAdapter and comparing
 * items with Program.Companion as the diff callback.
 */
package fr.elnobex.neoness.app.ui.favourites.adapter

import android.view.ViewGroup
import androidx.paging.PagingDataAdapter
import fr.elnobex.neoness.app.ui.program.adapter.ProgramsAdapter
import fr.elnobex.neoness.data.model.Program

class ProgramsFavoriteAdapter(
    val listener: (program: Program, position: Int) -> Unit
) : PagingDataAdapter<Program, ProgramsAdapter.ProgramItemViewHolder>(Program.Companion) {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ProgramsAdapter.ProgramItemViewHolder =
        ProgramsAdapter.ProgramItemViewHolder.create(parent)

    /**
     * Binds the item at this position and passes that position on to the click listener.
     */
    override fun onBindViewHolder(holder: ProgramsAdapter.ProgramItemViewHolder, position: Int) {
        getItem(position).run {
            holder.bind(this, false, listener, position)
        }
    }
}
