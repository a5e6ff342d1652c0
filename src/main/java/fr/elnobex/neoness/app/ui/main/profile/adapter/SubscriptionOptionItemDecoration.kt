/*
 * Spaces option tiles by their column and row in the grid, working the column out from the adapter
 * position and the grid's span count.
 */
package fr.elnobex.neoness.app.ui.main.profile.adapter

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fr.elnobex.neoness.app.view.extension.dp

/**
 * Option tiles on a grid (two per row): 16dp at the outer edges, 8dp between columns (4dp on each
 * inner side), 8dp between rows and 16dp above the first row.
 */
class SubscriptionOptionItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val position = parent.getChildAdapterPosition(view)
        // Any layout that is not a grid counts as a single column, so each item gets 16dp on both
        // sides.
        val spanCount = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        // NO_POSITION is treated as the first column, which avoids a negative remainder.
        val column = if (position >= 0) position % spanCount else 0
        val left = if (column == 0) view.dp(16) else view.dp(4)
        // With two columns, position 3 is column 1, so it gets left 4, right 16 and top 4;
        // position 0 gets left 16, right 4 and top 16.
        val right = if (column == spanCount - 1) view.dp(16) else view.dp(4)
        val top = if (position in 0 until spanCount) view.dp(16) else view.dp(4)
        // The bottom is always 4dp, so the last row has only 4dp below it.
        outRect.set(left, top, right, view.dp(4))
    }
}
