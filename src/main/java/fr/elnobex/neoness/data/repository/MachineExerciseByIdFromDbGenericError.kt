/*
 * Publishes an Error event with the generic API error string resource through the repository's
 * network-state holder; no cause or detail is passed along.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent

internal class MachineExerciseByIdFromDbGenericError(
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
