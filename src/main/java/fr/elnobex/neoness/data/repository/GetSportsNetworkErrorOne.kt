/*
 * Invoking it posts an error event holding the network error string resource to the profiling
 * repository's shared network states.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent

internal class GetSportsNetworkErrorOne(private val repository: ProfilingRepositoryImpl) {

    operator fun invoke() {
        repository._networkStates.postValue(
            NetworkEvent.Error(R.string.network_error_message)
        )
    }
}
