/*
 * Posts an Error event with the network error string resource into the repository's shared
 * network-state holder; no exception detail is included.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent

internal class MachinesDetailsNetworkErrorC(private val repository: MachinesRepositoryImpl) {
    suspend fun post() {
        repository._networkStates.postValue(
            NetworkEvent.Error(
                R.string.network_error_message
            )
        )
    }
}
