/*
 * Turns a statistics response into a statistics value or null, posting a success or error state on
 * the main dispatcher before handing the result to the callback.
 */
package fr.elnobex.neoness.data.repository

import android.util.Log

import fr.elnobex.neoness.data.model.Statistics
import fr.elnobex.neoness.data.network.common.ApiException
import fr.elnobex.neoness.data.network.common.ApiResponse
import fr.elnobex.neoness.data.network.common.unwrapApiError
import fr.elnobex.neoness.data.network.common.unwrapError
import fr.elnobex.neoness.data.network.common.unwrapSuccess

import java.net.HttpURLConnection

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import retrofit2.Response

internal suspend fun UserRepositoryImpl.unwrapStatistics(
    block: (Statistics?) -> Unit,
    response: Response<ApiResponse<Statistics>>,
) {

    // Any failure yields null, after the matching network state has been posted
    val data = try {
        when {
            // Only a 200 counts as success, so another 2xx code such as 204 falls to the else
            // branch and is reported as an api error.
            response.isSuccessful && response.code() == HttpURLConnection.HTTP_OK -> {
                // A 200 with a missing body or missing data is thrown as a plain exception, so it
                // lands in the second catch.
                val body = response.body()?.data ?: throw IllegalStateException("Body is null")

                // The success state is posted on the main dispatcher before the body is returned
                // as the result.
                withContext(Dispatchers.Main) {
                    _networkStates.unwrapSuccess()
                }
                body
            }
            else -> {
                throw ApiException(response.code())
            }
        }
    } catch (e: ApiException) {
        e.printStackTrace()
        Log.e("InstallationRepository", "unwrap: code: ${e.httpCode}", e)
        withContext(Dispatchers.Main) {
            _networkStates.unwrapApiError(e)
        }
        null
    } catch (e: Exception) {
        e.printStackTrace()
        Log.e("InstallationRepository", "unwrap: ", e)
        withContext(Dispatchers.Main) {
            _networkStates.unwrapError()
        }
        null
    }

    block(data)
}
