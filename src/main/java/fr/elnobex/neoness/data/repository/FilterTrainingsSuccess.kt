/*
 * Posts NetworkEvent.Success to the repository's _networkStates. The event carries no payload, so
 * it only signals completion.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.data.network.common.NetworkEvent

internal class FilterTrainingsSuccess(
    private val repository: TrainingRepositoryImpl
) {
    fun post() {
        repository._networkStates.postValue(
            NetworkEvent.Success
        )
    }
}
