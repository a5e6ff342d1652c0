/*
 * Fetches one group course as a Book, from the slot endpoint when isFreeTraining is true and from
 * the regular endpoint otherwise, and reports the outcome through _networkStates on the main
 * dispatcher. It returns the data on success and null on any failure.
 */
package fr.elnobex.neoness.data.repository

import android.util.Log
import fr.elnobex.neoness.data.model.Book
import fr.elnobex.neoness.data.network.common.ApiException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import fr.elnobex.neoness.data.network.common.unwrapSuccess
import fr.elnobex.neoness.data.network.common.unwrapApiError
import fr.elnobex.neoness.data.network.common.unwrapError

internal suspend fun GroupCourseRepositoryImpl.loadGroupCourse(
    isFreeTraining: Boolean,
    id: String,
): Book? {
    return try {
        val response = if (isFreeTraining) {
            api.getSlotGroupCourse(id)
        } else {
            api.getGroupCourse(id)
        }

        // Unwrapping errors are handled here; network errors from the call go to the outer handlers
        try {
            // isSuccessful alone accepts any 2xx code, so the extra check matters: a 204, for
            // example, throws ApiException(204) and reaches unwrapApiError.
            if (!response.isSuccessful || response.code() != 200) {
                throw ApiException(response.code())
            }

            // A missing body and a missing data field both throw IllegalStateException, which the
            // generic catch below turns into unwrapError.
            val body = response.body() ?: throw IllegalStateException("Body is null")
            val data = body.data ?: throw IllegalStateException("Body is null")
            withContext(Dispatchers.Main) { _networkStates.unwrapSuccess() }
            return data
        } catch (e: ApiException) {
            e.printStackTrace()
            Log.e("InstallationRepository", "unwrap: code: ${e.httpCode}", e)
            withContext(Dispatchers.Main) { _networkStates.unwrapApiError(e) }
            return null
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("InstallationRepository", "unwrap: ", e)
            withContext(Dispatchers.Main) { _networkStates.unwrapError() }
            return null
        }
    } catch (e: SocketTimeoutException) {
        // Timeouts and unknown-host failures both go to GetGroupCourseErrorBlock rather than
        // unwrapError.
        withContext(Dispatchers.Main) { GetGroupCourseErrorBlock(this@loadGroupCourse).invoke(this) }
        return null
    } catch (e: UnknownHostException) {
        withContext(Dispatchers.Main) { GetGroupCourseErrorBlock(this@loadGroupCourse).invoke(this) }
        return null
    } catch (e: Exception) {
        withContext(Dispatchers.Main) { _networkStates.unwrapError() }
        return null
    }
}
