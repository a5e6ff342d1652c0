/*
 * Posts a JSON rating body for the past booking with the given id through the repository, then
 * reports the Boolean outcome to the callback.
 */
package fr.elnobex.neoness.app.viewmodel

import com.google.gson.JsonObject

class PostRatingForPastBookAction(private val block: (Boolean) -> Unit,
                                  private val model: UserViewModel,
                                  private val id: Int,
                                  private val requestBody: JsonObject) {
    suspend fun execute() {
        val result = model.repository.postRatingForPastBook(id, requestBody)
        // The block runs for both true and false.
        block(result)
    }
}
