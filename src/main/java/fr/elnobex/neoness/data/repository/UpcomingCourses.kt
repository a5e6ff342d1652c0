/*
 * Fetches the user's upcoming course bookings through the repository's api and turns each kind of
 * failure into an error event posted on the repository's network-state LiveData. It returns null
 * on failure, so callers can tell a failure apart from an empty result.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.model.Book
import fr.elnobex.neoness.data.network.common.ApiException
import fr.elnobex.neoness.data.network.common.NetworkEvent
import fr.elnobex.neoness.data.network.common.unwrap

import java.net.SocketTimeoutException
import java.net.UnknownHostException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun UserRepositoryImpl.loadUpcomingCourses(): List<Book>? {
    return try {
        val upcomingCourses = api.getUpcomingCourses()
        // A null from unwrap becomes an empty list, so null comes back only from the catch
        // branches below.
        upcomingCourses.unwrap(_networkStates) ?: emptyList()
    } catch (timeout: SocketTimeoutException) {
        withContext(Dispatchers.Main) { _networkStates.postNetworkError() }
        null
    } catch (unknownHost: UnknownHostException) {
        withContext(Dispatchers.Main) { _networkStates.postNetworkError() }
        null
    } catch (networkError: ApiException) {
        withContext(Dispatchers.Main) { _networkStates.postApiError(networkError) }
        null
    } catch (other: Exception) {
        // Any other exception posts the generic API error string resource, without switching to
        // the main dispatcher.
        _networkStates.postValue(NetworkEvent.Error(R.string.api_error_generic_message))
        null
    }
}
