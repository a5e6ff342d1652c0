/*
 * Loads Books similar to an id and returns the list, or null on failure. HTTP and body errors are
 * reported through unwrapApiError or unwrapError on the main dispatcher. Any other exception,
 * including a failed request, is swallowed and yields null without updating the network state.
 */
package fr.elnobex.neoness.data.repository

import android.util.Log
import fr.elnobex.neoness.data.model.Book
import fr.elnobex.neoness.data.network.common.ApiException
import fr.elnobex.neoness.data.network.common.unwrapApiError
import fr.elnobex.neoness.data.network.common.unwrapSuccess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import fr.elnobex.neoness.data.network.common.unwrapError

internal suspend fun GroupCourseRepositoryImpl.getSimilarBooksOrNull(id: String): List<Book>? {
    try {

        val networkState = _networkStates
        val response = api.getSimilarBooks(id)

        return try {
            // Any code other than 200, even another 2xx code, throws an ApiException carrying that
            // code.
            if (!response.isSuccessful || response.code() != 200) {
                throw ApiException(response.code())
            }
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
        // Unlike getLinkedBooksOrNull, this catch posts no error event to the network state.
        return null
    }
}
