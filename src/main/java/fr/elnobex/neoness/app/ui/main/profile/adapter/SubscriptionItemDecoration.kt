/*
 * Spaces subscription cards by adapter position: each card gets a fixed side inset, and the first
 * and last cards get a larger outer margin.
 */
package fr.elnobex.neoness.app.ui.main.profile.adapter

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import fr.elnobex.neoness.app.view.extension.dp

/**
 * Current subscription cards: 16dp on the sides, 16dp above the first card and below the last,
 * 8dp between cards.
 */
class SubscriptionItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        // NO_POSITION (-1) matches neither the first nor the last case, so such a view gets 4dp
        // above and below.
        val position = parent.getChildAdapterPosition(view)
        val top = if (position == 0) view.dp(16) else view.dp(4)
        // With 3 items: position 0 gets top 16 and bottom 4, position 1 gets 4 and 4, and position
        // 2 gets top 4 and bottom 16. A single item gets 16 on both edges.
        val bottom = if (parent.adapter?.itemCount?.let { position == it - 1 } == true) view.dp(16) else view.dp(4)
        outRect.set(view.dp(16), top, view.dp(16), bottom)
    }
}
