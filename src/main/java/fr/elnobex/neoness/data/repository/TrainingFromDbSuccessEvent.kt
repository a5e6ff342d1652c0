/*
 * Posts NetworkEvent.Success to the training repository's _networkStates so its observers see a
 * success state.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.data.network.common.NetworkEvent

private class TrainingFromDbSuccessEvent(private val repository: TrainingRepositoryImpl) {
    fun run() {
        repository._networkStates.postValue(NetworkEvent.Success)
    }
}
