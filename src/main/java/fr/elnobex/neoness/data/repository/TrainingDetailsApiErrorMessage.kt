/*
 * Posts a NetworkEvent.Error to the repository's _networkStates, carrying the apiMessage of the
 * ApiException stored at construction. Each call repeats that same message.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.data.network.common.ApiException
import fr.elnobex.neoness.data.network.common.NetworkEvent

internal class TrainingDetailsApiErrorMessage(
    private val repository: TrainingRepositoryImpl,
    private val e: ApiException
) {
    fun post() {
        repository._networkStates.postValue(
            NetworkEvent.Error(e.apiMessage)
        )
    }
}
