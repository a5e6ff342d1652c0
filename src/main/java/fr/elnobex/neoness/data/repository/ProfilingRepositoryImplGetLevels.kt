/*
 * Fetches profiling levels through api and returns them sorted by level. Exceptions are not
 * rethrown: each one posts a NetworkEvent.Error to _networkStates on the main dispatcher and
 * yields an empty list.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.model.ProfilingLevel
import fr.elnobex.neoness.data.network.common.ApiException
import fr.elnobex.neoness.data.network.common.NetworkEvent
import fr.elnobex.neoness.data.network.common.unwrap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.SocketTimeoutException
import java.net.UnknownHostException

internal suspend fun ProfilingRepositoryImpl.getLevels(): List<ProfilingLevel> {
    return try {
        // unwrap receives _networkStates and may give null, which becomes an empty list; levels 1,
        // 3, 2 sort to 1, 2, 3, then reverse to 3, 2, 1.
        val response = api.getLevels()

        // Highest level first
        response.unwrap(_networkStates)?.sortedBy { it.level }?.asReversed() ?: listOf()
    } catch (e: SocketTimeoutException) {
        withContext(Dispatchers.Main) {
            _networkStates.postValue(NetworkEvent.Error(R.string.network_error_message))
        }
        listOf()
    } catch (e: UnknownHostException) {
        withContext(Dispatchers.Main) {
            _networkStates.postValue(NetworkEvent.Error(R.string.network_error_message))
        }
        listOf()
    } catch (e: ApiException) {
        withContext(Dispatchers.Main) {
            _networkStates.postValue(NetworkEvent.Error(e.apiMessage))
        }
        listOf()
    } catch (e: Exception) {
        // This must stay the last catch, because it also matches the exception types handled
        // above; it reports the generic API message.
        withContext(Dispatchers.Main) {
            _networkStates.postValue(NetworkEvent.Error(R.string.api_error_generic_message))
        }
        listOf()
    }
}
