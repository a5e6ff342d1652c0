/*
 * Posts the held ApiException's own message as an error event on the repository's shared network
 * states, without switching dispatcher.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.data.network.common.ApiException
import fr.elnobex.neoness.data.network.common.NetworkEvent

internal class TrainingPlacesApiError(
    private val repository: ProfilingRepositoryImpl,
    private val e: ApiException,
) {
    suspend operator fun invoke() {
        repository._networkStates.postValue(NetworkEvent.Error(e.apiMessage))
    }
}
