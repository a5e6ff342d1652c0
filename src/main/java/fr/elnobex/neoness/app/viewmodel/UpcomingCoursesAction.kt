/*
 * Loads upcoming courses as a list of bookings from the repository and forwards them to the
 * callback.
 */
package fr.elnobex.neoness.app.viewmodel

import fr.elnobex.neoness.data.model.Book

class UpcomingCoursesAction(private val block: (List<Book>) -> Unit,
                            private val model: UserViewModel) {
    suspend fun execute() {
        val result = model.repository.getUpcomingCourses()
        // A null result skips the callback.
        result?.let(block)
    }
}
