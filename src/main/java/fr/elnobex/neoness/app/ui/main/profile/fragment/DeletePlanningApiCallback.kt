/*
 * Handles the result of deleting a planned booking. On success it marks the book as unbooked,
 * stores it on the fragment and requests calendar permission.
 */
package fr.elnobex.neoness.app.ui.main.profile.fragment

import fr.elnobex.neoness.data.model.Book

internal class DeletePlanningApiCallback(
    private val book: Book,
    private val fragment: MyProfileFragment,
    private val isSlot: Boolean,
    private val bookItem: Book
) : (Boolean) -> Unit {
    override fun invoke(isResponse: Boolean) {
        // A false result leaves the book, the fragment and both lists untouched.
        if (isResponse) {
            book.isBooked = false
            fragment.book = book
            fragment.requestCalendarPermission()
            // isSlot decides whether bookItem is removed from the upcoming slots or the upcoming
            // books.
            if (isSlot) {
                fragment.tabAdapter.updateUpcomingSlotsOnDelete(bookItem)
            } else {
                fragment.tabAdapter.updateUpcomingBooksOnDelete(bookItem)
            }
        }
    }
}
