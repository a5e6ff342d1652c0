/*
 * Adds spacing around items laid out two per row: 8 dp above and below, 24 dp on the outer side of
 * each column and 8 dp between the columns. A final item left alone at an even position gets 24 dp
 * on both sides.
 */
package fr.elnobex.neoness.app.ui.profiling.adapter

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import fr.elnobex.neoness.app.view.extension.dp

class ProfilingItemViewDecorator : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {

        super.getItemOffsets(outRect, view, parent, state)
        // A view with no adapter position gives -1, and -1 % 2 is -1 in Kotlin, so that view falls
        // to the right-column case.
        val position = parent.getChildAdapterPosition(view)
        parent.adapter?.also { adapter ->
            val size = adapter.itemCount
            // Even positions are taken as the left column, so items must fill two columns in
            // order.
            val edge = if (position % 2 == 0) {
                true
            } else false
            when {
                // With an odd count the last item sits alone, for example position 4 of 5, and is
                // inset 24 dp on both sides.
                edge && position == size - 1 -> {
                    outRect.set(view.dp(24), view.dp(8), view.dp(24), view.dp(8))
                }
                edge -> {
                    outRect.set(view.dp(24), view.dp(8), view.dp(8), view.dp(8))
                }
                else -> {
                    outRect.set(view.dp(8), view.dp(8), view.dp(24), view.dp(8))
                }
            }
        }
    }
}
