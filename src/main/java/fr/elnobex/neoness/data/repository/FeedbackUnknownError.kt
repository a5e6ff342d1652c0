/*
 * Posts a NetworkEvent.Error built with no arguments to the training repository's _networkStates
 * for its observers.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.data.network.common.NetworkEvent

private class FeedbackUnknownError(private val repository: TrainingRepositoryImpl) {
    fun run() {
        repository._networkStates.postValue(NetworkEvent.Error())
    }
}
