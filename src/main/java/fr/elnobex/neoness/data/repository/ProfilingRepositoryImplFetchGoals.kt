/*
 * Requests the goal list from the API, reports the outcome through _networkStates and returns the
 * goals to the caller. The inner try covers reading the response and posts through the unwrap
 * helpers. The outer try covers the call itself and posts through the postGoals helpers. Every
 * event is sent on the Main dispatcher. Any failure leaves result null, so the caller gets an
 * empty list.
 */
package fr.elnobex.neoness.data.repository

import android.util.Log
import fr.elnobex.neoness.data.model.ProfilingItem
import fr.elnobex.neoness.data.network.common.ApiException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import fr.elnobex.neoness.data.network.common.unwrapSuccess
import fr.elnobex.neoness.data.network.common.unwrapApiError
import fr.elnobex.neoness.data.network.common.unwrapError

/**
 * Fetches the goals from the API, returning an empty list on failure.
 */
internal suspend fun ProfilingRepositoryImpl.fetchGoals(): List<ProfilingItem> {
    var result: List<ProfilingItem>? = null
    try {
        val response = api.getGoals()
        val networkEvent = _networkStates

        try {
            // Only code 200 counts as success, so another 2xx code such as 204 throws an
            // ApiException carrying that code.
            if (response.isSuccessful && response.code() == 200) {
                // A missing body or data throws IllegalStateException, which the generic catch
                // below handles rather than the ApiException branch.
                val data = response.body()?.data ?: throw IllegalStateException("Body is null")
                withContext(Dispatchers.Main) {
                    networkEvent.unwrapSuccess()
                }
                // Only kept once the success event has been posted.
                result = data
            } else {
                throw ApiException(response.code())
            }
        } catch (apiException: ApiException) {
            apiException.printStackTrace()
            Log.e("InstallationRepository", "unwrap: code: ${apiException.httpCode}", apiException)
            withContext(Dispatchers.Main) {
                networkEvent.unwrapApiError(apiException)
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
            Log.e("InstallationRepository", "unwrap: ", exception)
            withContext(Dispatchers.Main) {
                networkEvent.unwrapError()
            }
        }
    } catch (socketTimeoutException: SocketTimeoutException) {
        withContext(Dispatchers.Main) {
            postGoalsTimeoutError()
        }
    } catch (unknownHostException: UnknownHostException) {
        withContext(Dispatchers.Main) {
            postGoalsUnknownHostError()
        }
    } catch (exception: ApiException) {
        withContext(Dispatchers.Main) {
            postGoalsApiError(exception)
        }
    } catch (exception: Exception) {
        withContext(Dispatchers.Main) {
            postGoalsGenericError()
        }
    }
    return result.orEmpty()
}
