/*
 * Publishes an Error event holding the network error string resource through the repository's
 * network-state holder, which observers read for the failure message.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent

internal class MachinesDetailsNetworkErrorB(
    private val repository: MachinesRepositoryImpl,
) {
    suspend fun post() {
        repository._networkStates.postValue(
            NetworkEvent.Error(
                R.string.network_error_message
            )
        )
    }
}
