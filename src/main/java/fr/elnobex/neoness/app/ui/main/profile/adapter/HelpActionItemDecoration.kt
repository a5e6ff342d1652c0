/*
 * Spaces the help buttons with 16 on each side, 16 above the first and below the last, and 4
 * elsewhere, so two neighbours sit 4+4 apart.
 */
package fr.elnobex.neoness.app.ui.main.profile.adapter

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import fr.elnobex.neoness.app.view.extension.dp

class HelpActionItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)

        val left = view.dp(16)
        val top = if (parent.getChildAdapterPosition(view) == 0) view.dp(16) else view.dp(4)
        val right = view.dp(16)
        // With no adapter the check yields null, not true, so the bottom falls back to 4.
        val bottom = if (parent.adapter?.itemCount?.let { parent.getChildAdapterPosition(view) == it - 1 } == true) view.dp(16) else view.dp(4)

        outRect.set(left, top, right, bottom)
    }
}
