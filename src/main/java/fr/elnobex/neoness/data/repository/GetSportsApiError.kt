/*
 * Invoking it posts an error event carrying the API exception's own message to the profiling
 * repository's shared network states.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.data.network.common.ApiException
import fr.elnobex.neoness.data.network.common.NetworkEvent

internal class GetSportsApiError(
    private val repository: ProfilingRepositoryImpl,
    private val e: ApiException
) {

    operator fun invoke() {
        repository._networkStates.postValue(
            NetworkEvent.Error(e.apiMessage)
        )
    }
}
