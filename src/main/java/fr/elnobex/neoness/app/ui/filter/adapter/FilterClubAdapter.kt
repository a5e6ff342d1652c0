/*
 * Shows paged clubs as checkable rows and reports each check change, with its club, to the
 * listener passed in. The companion object is both the diff callback handed to PagingDataAdapter
 * and the holder factory, which builds each row as a ProfilingClubItemView. Each bind fills the
 * city, name and address texts, then sets the check state from selectedClubs by id match.
 * Assigning selectedClubs does not rebind rows that are already shown.
 */
package fr.elnobex.neoness.app.ui.filter.adapter

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.view.ProfilingClubItemView
import fr.elnobex.neoness.app.view.extension.dp
import fr.elnobex.neoness.app.view.onCheckChange
import fr.elnobex.neoness.data.model.ProfilingClub
import fr.elnobex.neoness.data.model.formatAddress

class FilterClubAdapter(val listener: (View, Boolean, ProfilingClub) -> Unit) : PagingDataAdapter<ProfilingClub,RecyclerView.ViewHolder>(Companion) {

    /**
     * Clubs to render as checked, matched only by id; null or an empty list leaves every row
     * unchecked.
     */
    var selectedClubs: List<ProfilingClub>? = null

    companion object : DiffUtil.ItemCallback<ProfilingClub>() {
        override fun areItemsTheSame(oldItem: ProfilingClub, newItem: ProfilingClub): Boolean {
            // Reference identity, so two equal clubs from separate loads count as different items,
            // and DiffUtil treats the change as a removal plus an insertion rather than a move.
            return oldItem === newItem
        }

        override fun areContentsTheSame(oldItem: ProfilingClub, newItem: ProfilingClub): Boolean {
            return oldItem == newItem
        }

        fun createHolder(parent: ViewGroup): RecyclerView.ViewHolder {
            return ItemViewHolder.create(parent)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        createHolder(parent)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // getItem gives null for a position that is not loaded yet (a placeholder), and binding
        // such a position throws here.
        val currentItem = getItem(position) ?: throw IllegalStateException("Item is null")
        (holder as ItemViewHolder).bind(currentItem, listener, selectedClubs)
    }

    /**Item Decoration of Profiling Club items **/
    class ItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)

            // Fixed offsets of 24dp on the left and 8dp on the top, right and bottom, overwriting
            // whatever the super call set.
            outRect.set(
                view.dp(24),
                view.dp(8),
                view.dp(8),
                view.dp(8)
            )
        }
    }

    class ItemViewHolder(itemView: ProfilingClubItemView) : RecyclerView.ViewHolder(itemView) {

        init {
            // Set only once, when the holder is created; bind never touches it, so recycled rows
            // keep this value.
            itemView.isFavorite = false
        }

        fun bind(club: ProfilingClub, listener: ((View, Boolean, ProfilingClub) -> Unit)?, selectedClubs: List<ProfilingClub>?) {
            val clubItemView = (itemView as ProfilingClubItemView)
            clubItemView.findViewById<AppCompatTextView>(R.id.city_text_view).text = club.city
            clubItemView.findViewById<AppCompatTextView>(R.id.place_text_view).text = club.name
            clubItemView.findViewById<AppCompatTextView>(R.id.address_text_view).text = club.formatAddress()

            // Detach the previous listener so restoring the checked state does not notify it
            clubItemView.onCheckChange { _, _ -> }
            clubItemView.setChecked(isClubSelected(club.id, selectedClubs))
            // The new listener captures this bind's club, so a recycled row never reports the club
            // it showed before.
            clubItemView.onCheckChange { checkBox, isChecked ->
                listener?.invoke(checkBox, isChecked, club)
            }
        }

        /**
         * Walks the list and returns true at the first club with a matching id, so duplicate ids
         * change nothing; a null or empty list returns false.
         */
        private fun isClubSelected(id: Int, userClubs: List<ProfilingClub>?): Boolean {
            if(userClubs.isNullOrEmpty()) return false
            userClubs.forEach {
                if (it.id ==id) return true
            }
            return false
        }

        companion object {
            fun create(parent: ViewGroup): ItemViewHolder {
                return ItemViewHolder(
                    ProfilingClubItemView(parent.context)
                )
            }
        }
    }
}
