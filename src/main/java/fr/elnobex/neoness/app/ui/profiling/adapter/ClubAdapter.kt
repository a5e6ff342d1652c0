/*
 * Shows paged clubs beneath a single text header in a grid and lets the user check clubs. Position
 * 0 is the header, and position n shows club n − 1 of the paging snapshot. The item count is zero
 * when there are no clubs and clubs + 1 otherwise. Every range change from the paging differ
 * becomes a full refresh. Each bind sets a club's checked state by matching its id against
 * `selectedClubs` and sends user toggles to the constructor's listener. `ItemDecoration` spaces
 * the header and gives alternate positions mirrored margins to form two columns.
 */
package fr.elnobex.neoness.app.ui.profiling.adapter

import android.graphics.Rect
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.view.ProfilingClubItemView
import fr.elnobex.neoness.app.view.extension.dp
import fr.elnobex.neoness.app.view.extension.getCompatColor
import fr.elnobex.neoness.app.view.extension.getCompatFont
import fr.elnobex.neoness.app.view.onCheckChange
import fr.elnobex.neoness.data.model.ProfilingClub
import fr.elnobex.neoness.data.model.formatAddress

class ClubAdapter(
    val listener: (View, Boolean, ProfilingClub) -> Unit
) : PagingDataAdapter<ProfilingClub, RecyclerView.ViewHolder>(Companion) {

    /**
     * Clubs are matched by id when bound; null or empty leaves every club unchecked. Assigning
     * this triggers no rebind by itself.
     */
    var selectedClubs: List<ProfilingClub>? = null

    init {
        // The paging differ reports changes by club index, one less than the club's row under the
        // header, so each change rebinds the whole list instead.
        registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            // `notifyDataSetChanged` reaches observers through `onChanged`, which is not
            // overridden here, so forwarding to it does not loop back.
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) = notifyDataSetChanged()
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = notifyDataSetChanged()
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = notifyDataSetChanged()
            override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) = notifyDataSetChanged()
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        createHolder(parent, viewType)

    // One extra position for the header, shown only when there are clubs
    override fun getItemCount(): Int =
        snapshot().size.let { if(it != 0) it + 1 else 0 }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            HEADER -> (holder as HeaderViewHolder).setText(R.string.profiling_club_header_2)
            // Shifted by one for the header: position 1 shows club 0. A null item, such as a
            // placeholder that is not loaded yet, throws.
            ITEM -> getItem(position - 1)
                ?.let { (holder as ItemViewHolder).bind(it, listener, selectedClubs) }
                ?: throw IllegalStateException("Item is null")
        }
    }

    override fun getItemViewType(position: Int): Int = when (position) {
        0 -> HEADER
        else -> ITEM
    }

    companion object : DiffUtil.ItemCallback<ProfilingClub>() {

        private const val HEADER = 0
        private const val ITEM = 1

        /**
         * Compares by identity, so a reloaded club that is equal but a distinct object counts as a
         * different item.
         */
        override fun areItemsTheSame(oldItem: ProfilingClub, newItem: ProfilingClub): Boolean =
            oldItem === newItem

        override fun areContentsTheSame(oldItem: ProfilingClub, newItem: ProfilingClub): Boolean =
            oldItem == newItem

        /**
         * Any view type other than HEADER or ITEM throws.
         */
        fun createHolder(parent: ViewGroup, viewType: Int) = when (viewType) {
            HEADER -> HeaderViewHolder.create(parent)
            ITEM -> ItemViewHolder.create(parent)
            else -> throw IllegalStateException("Not a valid type")
        }
    }

    /**
     * Styled once when created; binding only changes the text.
     */
    class HeaderViewHolder(itemView: TextView) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.apply {
                typeface = this.getCompatFont(R.font.gilroy_semi_bold)
                setTextColor(this.getCompatColor(R.color.faded_pink))
                textSize = 14F
                isAllCaps = true
                gravity = Gravity.CENTER
                textAlignment = View.TEXT_ALIGNMENT_CENTER
            }
        }

        fun setText(res: Int) {
            (itemView as TextView).setText(res)
        }

        companion object {
            fun create(parent: ViewGroup) = HeaderViewHolder(TextView(parent.context))
        }
    }

    class ItemViewHolder(itemView: ProfilingClubItemView) : RecyclerView.ViewHolder(itemView) {
        init {
            // Rows built here are never marked favorite, unlike `FavoriteViewHolder`.
            itemView.isFavorite = false
        }

        // Set while the checked state is restored so the listener is not triggered
        private var checkListener = false

        fun bind(
            club: ProfilingClub,
            listener: ((View, Boolean, ProfilingClub) -> Unit)?,
            selectedClubs: List<ProfilingClub>?
        ) {
            (itemView as ProfilingClubItemView).apply {
                // Posted so it runs after layout, when the city set below has a known line count.
                // A city that wraps is cut to one line at 17sp; otherwise the text gets unlimited
                // lines at 22sp.
                findViewById<AppCompatTextView>(R.id.city_text_view).post {
                    if (findViewById<AppCompatTextView>(R.id.city_text_view).lineCount > 1) {
                        findViewById<AppCompatTextView>(R.id.city_text_view).maxLines = 1
                        findViewById<AppCompatTextView>(R.id.city_text_view).setTextSize(TypedValue.COMPLEX_UNIT_SP, 17F)
                    } else {
                        findViewById<AppCompatTextView>(R.id.city_text_view).maxLines = Integer.MAX_VALUE
                        findViewById<AppCompatTextView>(R.id.city_text_view).setTextSize(TypedValue.COMPLEX_UNIT_SP, 22F)
                    }
                }
                findViewById<AppCompatTextView>(R.id.city_text_view).text = club.city
                findViewById<AppCompatTextView>(R.id.place_text_view).text = club.name
                findViewById<AppCompatTextView>(R.id.address_text_view).text = club.formatAddress()
                // A callback installed by an earlier bind may still be attached and would report
                // this change for that earlier club; the flag silences it while the state is
                // restored.
                checkListener = true
                this.isChecked = isClubSelected(club.id, selectedClubs)
                checkListener = false
                // Installs a callback that captures this club and ignores changes made while the
                // flag is set.
                onCheckChange { _v, _c ->
                    if (!checkListener) {
                        listener?.invoke(_v, _c, club)
                    }
                }
            }
        }

        /**
         * False when the list is null or empty; otherwise true only if a club in the list has the
         * same id.
         */
        private fun isClubSelected(id: Int, userClubs: List<ProfilingClub>?): Boolean =
            !userClubs.isNullOrEmpty() && userClubs.any { it.id == id }

        companion object {
            fun create(parent: ViewGroup) =
                ItemViewHolder(ProfilingClubItemView(parent.context))
        }
    }

    /**
     * Marks its view as favorite and binds only the three text fields, with no checked state or
     * listener.
     */
    class FavoriteViewHolder(itemView: ProfilingClubItemView) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.isFavorite = true
        }

        fun bind(club: ProfilingClub) {
            (itemView as ProfilingClubItemView).apply {
                findViewById<AppCompatTextView>(R.id.city_text_view).text = club.city
                findViewById<AppCompatTextView>(R.id.place_text_view).text = club.name
                findViewById<AppCompatTextView>(R.id.address_text_view).text = club.formatAddress()
            }
        }

        companion object {
            fun create(parent: ViewGroup) =
                FavoriteViewHolder(ProfilingClubItemView(parent.context))
        }
    }

    /**
     * Spaces the views by their type and adapter position.
     */
    class ItemDecoration : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ): Unit =
            super.getItemOffsets(outRect, view, parent, state).let {
                when (parent.getChildViewHolder(view).itemViewType) {
                    // The header gets 24dp on the sides and top and 16dp below.
                    HEADER -> {
                        outRect.set(
                            view.dp(24),
                            view.dp(24),
                            view.dp(24),
                            view.dp(16)
                        )
                    }
                    ITEM -> {
                        // Clubs start at position 1, so odd positions (clubs 0, 2, 4) form the
                        // left column, with a 24dp left margin and 8dp right. Even positions
                        // mirror this, which leaves 24dp at the outer edges and 16dp between the
                        // columns.
                        if (parent.getChildAdapterPosition(view) % 2 != 0) {
                            outRect.set(
                                view.dp(24),
                                view.dp(8),
                                view.dp(8),
                                view.dp(8)
                            )
                        } else {
                            outRect.set(
                                view.dp(8),
                                view.dp(8),
                                view.dp(24),
                                view.dp(8)
                            )
                        }
                    }
                    else -> throw IllegalStateException("Not a valid type")
                }
            }
    }
}
