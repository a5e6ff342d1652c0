/*
 * Shows clubs as non-clickable, non-favourite cards, filling each card's city, name and formatted
 * address from a Club. Assigning data replaces the whole list and redraws every row. The nested
 * decoration sets each card's left and right spacing from its position.
 */
package fr.elnobex.neoness.app.ui.detail.machine.adapter

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.view.ProfilingClubItemView
import fr.elnobex.neoness.app.view.extension.dp
import fr.elnobex.neoness.data.model.Club
import fr.elnobex.neoness.data.model.formatAddress

class MachineClubAdapter : RecyclerView.Adapter<MachineClubAdapter.ClubViewHolder>() {

    var data = listOf<Club>()
        set(value) {
            field = value
            // Any assignment, even of an equal list, rebinds all rows.
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ClubViewHolder {
        return ClubViewHolder.create(parent)
    }

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: ClubViewHolder, position: Int) {
        holder.bind(data[position])
    }

    // Wider outer spacing on the first and last items, narrower between items
    class ItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            val adapterPosition = parent.getChildAdapterPosition(view)
            // Branches are checked top-down, so with a single item position 0 wins and its right
            // edge gets 4dp, not 8dp.
            when (adapterPosition) {
                0 -> outRect.set(view.dp(8), 0, view.dp(4), 0)
                parent.adapter?.itemCount?.minus(1) -> outRect.set(view.dp(4), 0, view.dp(8), 0)
                else -> outRect.set(view.dp(4), 0, view.dp(4), 0)
            }
        }
    }

    class ClubViewHolder(itemView: ProfilingClubItemView) : RecyclerView.ViewHolder(itemView) {

        /**
         * Favourite state and clickability are set once per holder, so bind only changes the text
         * fields.
         */
        init {
            itemView.isFavorite = false
            itemView.removeClickable()
        }

        companion object {

            fun create(parent: ViewGroup): ClubViewHolder {
                val view = ProfilingClubItemView(parent.context)
                return ClubViewHolder(view)
            }
        }

        fun bind(club: Club) {
            // The constructor only accepts a ProfilingClubItemView, so this cast cannot fail.
            val view = itemView as ProfilingClubItemView
            view.findViewById<AppCompatTextView>(R.id.city_text_view).text = club.city
            view.findViewById<AppCompatTextView>(R.id.place_text_view).text = club.name
            view.findViewById<AppCompatTextView>(R.id.address_text_view).text = club.formatAddress()
        }
    }
}
