/*
 * Posts an Error event holding the generic API error string resource to the repository's shared
 * network-state holder, so observers show a fixed message.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent

internal class MachineByIdFromDbGenericError(
    private val repository: MachinesRepositoryImpl,
) {
    suspend fun post() {
        repository._networkStates.postValue(
            NetworkEvent.Error(
                R.string.api_error_generic_message
            )
        )
    }
}
