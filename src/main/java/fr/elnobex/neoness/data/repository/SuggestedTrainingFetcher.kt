/*
 * Requests suggested trainings through the repository's api and turns each caught failure into an
 * error event on the repository's _networkStates. Callers get the unwrapped list, an empty list,
 * or null after a failure.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.model.MinimalTraining
import fr.elnobex.neoness.data.network.common.ApiException
import fr.elnobex.neoness.data.network.common.NetworkEvent
import fr.elnobex.neoness.data.network.common.unwrap

import java.net.SocketTimeoutException
import java.net.UnknownHostException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SuggestedTrainingFetcher(private val repository: UserRepositoryImpl) {

    // Returns null when the request failed; the error is posted to the network states
    suspend operator fun invoke(): List<MinimalTraining>? =
        try {
            // If unwrap yields null, the result becomes an empty list, so only a caught exception
            // produces null.
            repository.api.getSuggestedTraining().unwrap(repository._networkStates)
                ?: listOf()
        } catch (e: SocketTimeoutException) {
            // Timeouts and unknown hosts post the same network-error string, and each post runs on
            // the main dispatcher.
            withContext(Dispatchers.Main) {
                repository._networkStates.postValue(NetworkEvent.Error(R.string.network_error_message))
            }
            null
        } catch (e: UnknownHostException) {
            withContext(Dispatchers.Main) {
                repository._networkStates.postValue(NetworkEvent.Error(R.string.network_error_message))
            }
            null
        } catch (e: ApiException) {
            withContext(Dispatchers.Main) {
                repository._networkStates.postValue(NetworkEvent.Error(e.apiMessage))
            }
            null
        } catch (e: Exception) {
            // Catches anything the clauses above miss, so those must stay above this one.
            withContext(Dispatchers.Main) {
                repository._networkStates.postValue(NetworkEvent.Error(R.string.api_error_generic_message))
            }
            null
        }
}
