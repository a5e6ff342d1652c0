/*
 * Posts an Error event carrying the network error string resource to the repository's
 * network-state holder, where observers pick up the failure.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent

internal class MachinesDetailsNetworkErrorD(private val repository: MachinesRepositoryImpl) {
    suspend fun post() {
        repository._networkStates.postValue(
            NetworkEvent.Error(
                R.string.network_error_message
            )
        )
    }
}
