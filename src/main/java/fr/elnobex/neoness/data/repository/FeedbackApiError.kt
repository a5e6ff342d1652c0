/*
 * Turns an ApiException into an error event carrying its apiMessage and posts it to the training
 * repository's _networkStates.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.data.network.common.ApiException
import fr.elnobex.neoness.data.network.common.NetworkEvent

private class FeedbackApiError(private val repository: TrainingRepositoryImpl, private val e: ApiException) {
    fun run() {
        repository._networkStates.postValue(NetworkEvent.Error(e.apiMessage))
    }
}
