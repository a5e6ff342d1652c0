/*
 * Loads the sports list through the repository's API and does not let a failure escape. A timeout
 * or unresolved host posts the network error message, an ApiException posts its own message, and
 * any other exception posts the generic API message. Each of these failures returns an empty list.
 * Every such error post is made on the main dispatcher.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.model.ProfilingItem
import fr.elnobex.neoness.data.network.common.ApiException
import fr.elnobex.neoness.data.network.common.NetworkEvent
import fr.elnobex.neoness.data.network.common.unwrap
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SportsLoader(
    private val repository: ProfilingRepositoryImpl,
) {
    /**
     * An empty result can mean a failed call or an unusable response, so callers must read the
     * posted network events to tell them apart.
     */
    suspend operator fun invoke(): List<ProfilingItem> {
        val scope = repository._networkStates
        return try {
            val response = repository.api.getSports()

            // Reports the outcome to the network states and yields null when the response is unusable
            response.unwrap(scope) ?: emptyList()
        } catch (e: SocketTimeoutException) {
            withContext(Dispatchers.Main) {
                scope.postValue(NetworkEvent.Error(R.string.network_error_message))
            }
            emptyList()
        } catch (e: UnknownHostException) {
            withContext(Dispatchers.Main) {
                scope.postValue(NetworkEvent.Error(R.string.network_error_message))
            }
            emptyList()
        } catch (e: ApiException) {
            withContext(Dispatchers.Main) {
                scope.postValue(NetworkEvent.Error(e.apiMessage))
            }
            emptyList()
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                scope.postValue(NetworkEvent.Error(R.string.api_error_generic_message))
            }
            emptyList()
        }
    }
}
