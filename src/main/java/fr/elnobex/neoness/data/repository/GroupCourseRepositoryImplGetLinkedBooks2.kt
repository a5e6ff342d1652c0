/*
 * Loads the Books linked to an id and returns them, or null on any failure. The inner try turns
 * HTTP or body errors into unwrapApiError or unwrapError calls on the main dispatcher. The outer
 * try catches anything else, including a failed request, and posts a generic error event.
 */
package fr.elnobex.neoness.data.repository

import android.util.Log
import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.model.Book
import fr.elnobex.neoness.data.network.common.ApiException
import fr.elnobex.neoness.data.network.common.NetworkEvent
import fr.elnobex.neoness.data.network.common.unwrapApiError
import fr.elnobex.neoness.data.network.common.unwrapSuccess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import fr.elnobex.neoness.data.network.common.unwrapError

internal suspend fun GroupCourseRepositoryImpl.getLinkedBooksOrNull(id: String): List<Book>? {
    try {

        val networkState = _networkStates
        // This call sits inside the outer try, so a failed request lands in the generic-error
        // catch instead of escaping.
        val response = api.getLinkedBooks(id)

        return try {
            if (!response.isSuccessful || response.code() != 200) {
                throw ApiException(response.code())
            }
            // A missing body or data field becomes an IllegalStateException, which the second
            // inner catch handles.
            val data = response.body()?.data ?: throw IllegalStateException("Body is null")
            withContext(Dispatchers.Main) { networkState.unwrapSuccess() }
            data
        } catch (e: ApiException) {
            e.printStackTrace()
            Log.e("InstallationRepository", "unwrap: code: ${e.httpCode}", e)
            withContext(Dispatchers.Main) { networkState.unwrapApiError(e) }
            null
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("InstallationRepository", "unwrap: ", e)
            withContext(Dispatchers.Main) { networkState.unwrapError() }
            null
        }
    } catch (e: Exception) {
        _networkStates.postValue(NetworkEvent.Error(R.string.api_error_generic_message))
        return null
    }
}
