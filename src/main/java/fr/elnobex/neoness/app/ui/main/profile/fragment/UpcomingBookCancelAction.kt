/*
 * Opens the cancel bottom sheet for an upcoming booking. It navigates from the recycler view's nav
 * controller and puts the book and its slot flag in the arguments bundle.
 */
package fr.elnobex.neoness.app.ui.main.profile.fragment

import androidx.core.os.bundleOf
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.model.Book

internal class UpcomingBookCancelAction(private val recyclerView: RecyclerView) :
    (Book, Boolean) -> Unit {
    override fun invoke(book: Book, isSlot: Boolean) {
        // bundleOf throws if the book is not of a type a Bundle can hold.
        recyclerView.findNavController().navigate(
            R.id.upcoming_planning_cancel_bottom_sheet_fragment,
            bundleOf("key_book" to book, "key_is_slot" to isSlot)
        )
    }
}
