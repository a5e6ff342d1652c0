/*
 * Posts the network error string resource as an error event on the repository's network states;
 * its body matches the B variant.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent

internal class TrainingPlacesNetworkErrorA(
    private val repository: ProfilingRepositoryImpl,
) {
    suspend operator fun invoke() {
        repository._networkStates.postValue(NetworkEvent.Error(R.string.network_error_message))
    }
}
