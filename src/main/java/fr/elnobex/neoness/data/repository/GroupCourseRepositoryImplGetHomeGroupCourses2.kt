/*
 * Fetches the home group-course Book, reports the outcome to the shared _networkStates holder on
 * the main dispatcher, and returns the Book or null on failure.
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

internal suspend fun GroupCourseRepositoryImpl.getHomeGroupCoursesBook(): Book? {
    val networkState = _networkStates
    // The request runs outside the try, so any exception it throws reaches the caller instead of
    // the catch blocks below.
    val response = api.getHomeGroupCourses()
    try {
        // Only exactly 200 counts as success, so a 204 response passes isSuccessful yet still
        // throws ApiException(204).
        if (!response.isSuccessful || response.code() != 200) {
            throw ApiException(response.code())
        }
        val data = response.body()?.data ?: throw IllegalStateException("Body is null")
        withContext(Dispatchers.Main) { networkState.unwrapSuccess() }
        return data
    } catch (e: ApiException) {
        e.printStackTrace()
        Log.e("InstallationRepository", "unwrap: code: ${e.httpCode}", e)
        withContext(Dispatchers.Main) { networkState.unwrapApiError(e) }
        return null
    } catch (e: Exception) {
        e.printStackTrace()
        Log.e("InstallationRepository", "unwrap: ", e)
        withContext(Dispatchers.Main) { networkState.unwrapError() }
        return null
    }
}
