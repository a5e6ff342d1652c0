/*
 * Posts an Error event carrying the generic API error string resource into the repository's
 * network-state holder, so observers get only that fixed message.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent

internal class MachineTrainingByIdFromDbGenericError(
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
