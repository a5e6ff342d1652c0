/*
 * Gives each item of the non-customer list the same 16dp inset on all four sides, whatever its
 * position.
 */
package fr.elnobex.neoness.app.ui.main.profile.adapter

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import fr.elnobex.neoness.app.view.extension.dp

/**
 * The non-customer block: 16dp on every side.
 */
class NonCustomerAdapterItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        // The inset is set on every item, so two neighbouring items end up 32dp apart.
        outRect.set(view.dp(16), view.dp(16), view.dp(16), view.dp(16))
    }
}
