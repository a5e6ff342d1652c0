/*
 * Suspend callback posting the same NetworkEvent.Error as SendViewNetworkError, with the network
 * error string resource, to the repository's _networkStates.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent
import kotlinx.coroutines.CoroutineScope

internal class SendViewRetryNetworkError(private val repository: UserRepositoryImpl) :
    suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        repository._networkStates.postValue(NetworkEvent.Error(R.string.network_error_message))
    }
}
