/*
 * Fetches the motivations list from the repository's API and returns an empty list instead of
 * rethrowing when the call throws. Timeouts and unknown hosts post the network error message, an
 * ApiException posts its own message, and any other exception posts the generic message. Each of
 * these is posted on the shared network states before returning empty.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.model.ProfilingItem
import fr.elnobex.neoness.data.network.common.ApiException
import fr.elnobex.neoness.data.network.common.NetworkEvent
import fr.elnobex.neoness.data.network.common.unwrap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.SocketTimeoutException
import java.net.UnknownHostException

internal class MotivationsFetch(private val repository: ProfilingRepositoryImpl) {

    suspend operator fun invoke(): List<ProfilingItem> {
        return try {
            val response = repository.api.getMotivations()

            // unwrap reports success or failure of the response on the network states itself
            response.unwrap(repository._networkStates) ?: emptyList()

        } catch (timeout: SocketTimeoutException) {
            withContext(Dispatchers.Main) {
                repository._networkStates.postValue(
                    NetworkEvent.Error(R.string.network_error_message)
                )
            }
            // Returning empty means callers receive a list even on failure, so the error is
            // visible only through the network states.
            emptyList()
        } catch (uhe: UnknownHostException) {
            withContext(Dispatchers.Main) {
                repository._networkStates.postValue(
                    NetworkEvent.Error(R.string.network_error_message)
                )
            }
            emptyList()
        } catch (apiException: ApiException) {
            withContext(Dispatchers.Main) {
                repository._networkStates.postValue(
                    NetworkEvent.Error(apiException.apiMessage)
                )
            }
            emptyList()
        } catch (unknown: Exception) {
            withContext(Dispatchers.Main) {
                repository._networkStates.postValue(
                    NetworkEvent.Error(R.string.api_error_generic_message)
                )
            }
            emptyList()
        }
    }
}
