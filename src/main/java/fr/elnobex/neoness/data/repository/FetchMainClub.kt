/*
 * Fetches the main club and returns it, or null on any failure. Every failure is turned into an
 * error event on _networkStates, so callers learn what went wrong from that event, not from the
 * return value.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.model.ProfilingClub
import fr.elnobex.neoness.data.network.common.ApiException
import fr.elnobex.neoness.data.network.common.NetworkEvent
import fr.elnobex.neoness.data.network.common.unwrap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.SocketTimeoutException
import java.net.UnknownHostException

internal suspend fun ProfilingRepositoryImpl.fetchMainClub(): ProfilingClub? {
    try {
        val response = api.getMainClub()

        // unwrap posts its own success or failure state and yields null on failure
        return response.unwrap(_networkStates)
    } catch (e: SocketTimeoutException) {
        // Timeouts and unresolved hosts get the same network error string.
        withContext(Dispatchers.Main) {
            _networkStates.postValue(NetworkEvent.Error(R.string.network_error_message))
        }
    } catch (e: UnknownHostException) {
        withContext(Dispatchers.Main) {
            _networkStates.postValue(NetworkEvent.Error(R.string.network_error_message))
        }
    } catch (e: ApiException) {
        // An ApiException carries its own message, which is passed on unchanged instead of a fixed
        // string resource.
        withContext(Dispatchers.Main) {
            _networkStates.postValue(NetworkEvent.Error(e.apiMessage))
        }
    } catch (e: Exception) {
        // This catch must stay last, or it would take the specific cases above.
        withContext(Dispatchers.Main) {
            postMainClubGenericError()
        }
    }

    // Reached only after one of the catch blocks has posted its error.
    return null
}
