/*
 * Fetches one page of past events and returns its data paired with the next-page link. A failed
 * HTTP status, or an error before the inner block, goes to postPastEventsError or
 * postPastEventsGenericError and makes the function return null. A 200 response with a body calls
 * postPastEventsSuccess, then signals success through _networkStates, both on the main dispatcher.
 * Other failures inside the inner block go to _networkStates and still return a pair with a null
 * event.
 */
package fr.elnobex.neoness.data.repository

import android.util.Log
import com.google.gson.JsonNull
import com.google.gson.JsonParser
import fr.elnobex.neoness.data.model.PastEvent
import fr.elnobex.neoness.data.network.common.ApiException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import fr.elnobex.neoness.data.network.common.unwrapSuccess
import fr.elnobex.neoness.data.network.common.unwrapApiError
import fr.elnobex.neoness.data.network.common.unwrapError

internal suspend fun UserRepositoryImpl.getPastEventsSuspend(url: String?): Pair<PastEvent?, String?>? {
    try {
        // A null or empty url requests the first page; any other url is followed as given.
        val response = if (url.isNullOrEmpty()) api.getPastEvents() else api.getPastEventsPagination(url)

        // extraction de la prochaine URL
        val nextUrl = response.body()?.meta?.pagination?.links?.get("next")?.let { el ->
            if (el !is JsonNull) {
                // Re-parsing the element's JSON text and reading asString drops the quotes that
                // toString keeps around a string.
                JsonParser.parseString(el.toString()).asString
            } else null
        }

        // Thrown before any callback so that the outer handler reports it and the function returns
        // null.
        if (!response.isSuccessful) {
            throw ApiException(response.code())
        }

        val displayErrorStatement = _networkStates
        var pastEvent: PastEvent? = null
        try {
            // Only 200 counts as success; a 204, for example, is thrown here and handled by the
            // inner catch.
            if (response.isSuccessful && response.code() == 200) {
                pastEvent = response.body()?.data ?: throw IllegalStateException("Body is null")
                withContext(Dispatchers.Main) { postPastEventsSuccess() }
                withContext(Dispatchers.Main) { displayErrorStatement.unwrapSuccess() }
            } else {
                throw ApiException(response.code())
            }
        } catch (e: ApiException) {
            pastEvent = null
            e.printStackTrace()
            Log.e("InstallationRepository", "unwrap: code: ${e.httpCode}", e)
            withContext(Dispatchers.Main) { displayErrorStatement.unwrapApiError(e) }
        } catch (e: Exception) {
            pastEvent = null
            e.printStackTrace()
            Log.e("InstallationRepository", "unwrap: ", e)
            withContext(Dispatchers.Main) { displayErrorStatement.unwrapError() }
        }

        // Also reached after the inner catches, so a null event can come with a non-null next URL.
        return Pair(pastEvent, nextUrl)

    } catch (e: ApiException) {
        withContext(Dispatchers.Main) { postPastEventsError(e) }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) { postPastEventsGenericError() }
    }
    return null
}
