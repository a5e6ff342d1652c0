/*
 * Spaces the offer list, where every item gets 16dp on top and 32dp below. The first item gets
 * 16dp on its leading edge, the last item 16dp on its trailing edge, and inner sides get 8dp each,
 * making 16dp gaps between neighbouring cards.
 */
package fr.elnobex.neoness.app.ui.main.today.adapter

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import fr.elnobex.neoness.app.view.extension.dp

class OfferItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        with(view) {
            // Position 0 is tested first, so in a one-item list that item takes the first-item
            // insets: 16dp leading and 8dp trailing.
            when (parent.getChildAdapterPosition(view)) {
                0 -> {
                    outRect.set(
                        context.dp(16),
                        context.dp(16),
                        context.dp(8),
                        context.dp(32)
                    )
                }
                else -> {
                    val adapter = parent.adapter
                    // The position is fetched again and compared with the adapter's last index;
                    // without an adapter, the item falls back to 8dp on both sides.
                    if (adapter != null && parent.getChildAdapterPosition(view) == adapter.itemCount - 1) {
                        outRect.set(
                            context.dp(8),
                            context.dp(16),
                            context.dp(16),
                            context.dp(32)
                        )
                    } else {
                        outRect.set(
                            context.dp(8),
                            context.dp(16),
                            context.dp(8),
                            context.dp(32)
                        )
                    }
                }
            }
        }
    }
}
