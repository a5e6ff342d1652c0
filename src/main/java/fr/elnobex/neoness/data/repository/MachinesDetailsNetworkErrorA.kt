/*
 * Posts an Error event with the network error string resource to the repository's shared
 * network-state holder, so observers show the connectivity message.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent

internal class MachinesDetailsNetworkErrorA(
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
