/*
 * Reports a view of the item with the given id and view type to the repository after a fixed
 * delay, with no callback.
 */
package fr.elnobex.neoness.app.viewmodel

import kotlinx.coroutines.delay

class SendViewAction(private val delayInMilliSecs: Long,
                     private val model: UserViewModel,
                     private val id: Int,
                     private val viewType: String) {
    suspend fun execute() {
        // Wait before reporting the view to the repository
        delay(delayInMilliSecs)
        // If the coroutine is cancelled during the delay, this call is never made.
        model.repository.sendView(id, viewType)
    }
}
