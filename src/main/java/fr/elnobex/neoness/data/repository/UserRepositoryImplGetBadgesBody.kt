/*
 * Fetches badges through api.getBadges() and reports the outcome on _networkStates, switching to
 * Dispatchers.Main for each post. A 200 response with non-null data posts Success and returns the
 * badges. A bad status or missing body posts an Error and yields an empty list. Exceptions from
 * the request itself go to the getBadges* handlers or postBadgesGenericError, and the function
 * then returns null.
 */
package fr.elnobex.neoness.data.repository

import android.util.Log
import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.model.Badge
import fr.elnobex.neoness.data.network.common.ApiException
import fr.elnobex.neoness.data.network.common.NetworkEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.SocketTimeoutException
import java.net.UnknownHostException

internal suspend fun UserRepositoryImpl.getBadgesBody(): List<Badge>? {
    try {
        val apiResponse = api.getBadges()
        val events = _networkStates

        // The elvis applies to the whole try expression, so both inner catch branches, which
        // evaluate to null, end as an empty list; null comes only from the outer handlers.
        return try {
            if (apiResponse.isSuccessful) {
                // isSuccessful holds for any 2xx, so a 204 still reaches the else branch and
                // becomes an ApiException.
                when (apiResponse.code()) {
                    200 -> {
                        val badges = apiResponse.body()?.data
                            ?: throw IllegalStateException("Body is null")
                        withContext(Dispatchers.Main) {
                            events.postValue(NetworkEvent.Success)
                        }
                        badges
                    }
                    else -> throw ApiException(apiResponse.code())
                }
            } else {
                throw ApiException(apiResponse.code())
            }
        } catch (e: ApiException) {
            e.printStackTrace()
            Log.e("InstallationRepository", "unwrap: code: " + e.httpCode, e)
            withContext(Dispatchers.Main) {
                events.postValue(NetworkEvent.Error(e.apiMessage))
            }
            null
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("InstallationRepository", "unwrap: ", e)
            withContext(Dispatchers.Main) {
                events.postValue(NetworkEvent.Error(R.string.api_error_generic_message))
            }
            null
        } ?: emptyList()
    } catch (e: SocketTimeoutException) {
        withContext(Dispatchers.Main) { getBadgesTimeout() }
    } catch (e: UnknownHostException) {
        withContext(Dispatchers.Main) { getBadgesUnknownHost() }
    } catch (e: ApiException) {
        withContext(Dispatchers.Main) { getBadgesApiError(e) }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) { postBadgesGenericError() }
    }
    return null
}
