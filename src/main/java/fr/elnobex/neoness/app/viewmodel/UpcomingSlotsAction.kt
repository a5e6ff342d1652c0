/*
 * Loads upcoming slots as bookings from the repository and forwards them to the callback only when
 * the list is non-null.
 */
package fr.elnobex.neoness.app.viewmodel

import fr.elnobex.neoness.data.model.Book

class UpcomingSlotsAction(private val block: (List<Book>) -> Unit,
                          private val model: UserViewModel) {
    suspend fun execute() {
        model.repository.getUpcomingSlots()?.let(block)
    }
}
