/*
 * Suspend callback that calls the API's postRatingForPastBook with the stored id and JSON body,
 * returning the raw Retrofit Response unchecked; the scope argument is not used.
 */
package fr.elnobex.neoness.data.repository

import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope
import retrofit2.Response

internal class PostRatingForPastBookCall(
    private val repository: UserRepositoryImpl, private val id: Int,
    private val jsonObject: JsonObject
) :
    suspend (CoroutineScope) -> Response<Unit> {
    override suspend operator fun invoke(scope: CoroutineScope): Response<Unit> =
        repository.api.postRatingForPastBook(id, jsonObject)
}
