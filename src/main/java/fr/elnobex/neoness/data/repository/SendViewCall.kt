/*
 * Suspend callback that sends the stored JSON body through the API's trackView and returns the raw
 * Retrofit Response without checking it.
 */
package fr.elnobex.neoness.data.repository

import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope
import retrofit2.Response

internal class SendViewCall(private val repository: UserRepositoryImpl, private val body: JsonObject) :
    suspend (CoroutineScope) -> Response<Unit> {
    override suspend operator fun invoke(scope: CoroutineScope): Response<Unit> = repository.api.trackView(body)
}
