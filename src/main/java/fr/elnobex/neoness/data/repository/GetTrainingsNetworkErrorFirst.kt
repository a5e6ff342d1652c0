/*
 * Posts an error event holding the network-error string resource id to the training repository's
 * _networkStates.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent

private class GetTrainingsNetworkErrorFirst(private val repository: TrainingRepositoryImpl) {
    fun run() {
        repository._networkStates.postValue(NetworkEvent.Error(R.string.network_error_message))
    }
}
