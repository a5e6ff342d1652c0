/*
 * Posts the same network-error string resource id as GetTrainingsNetworkErrorFirst, as an error
 * event on _networkStates.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent

private class GetTrainingsNetworkErrorSecond(private val repository: TrainingRepositoryImpl) {
    fun run() {
        repository._networkStates.postValue(NetworkEvent.Error(R.string.network_error_message))
    }
}
