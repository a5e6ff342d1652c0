/*
 * Fetches past events for the given url through the repository and hands the resulting pair to the
 * callback.
 */
package fr.elnobex.neoness.app.viewmodel

import fr.elnobex.neoness.data.model.PastEvent
import kotlin.Pair

class PastEventsAction(private val block: (Pair<PastEvent?, String?>) -> Unit,
                       private val model: UserViewModel,
                       private val url: String) {
    suspend fun execute() {
        val result = model.repository.getPastEvents(url)
        // A null result skips the callback, so the caller gets no signal at all.
        result?.let(block)
    }
}
