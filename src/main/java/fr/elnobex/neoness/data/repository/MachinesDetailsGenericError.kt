/*
 * Posts an Error event with the generic API error string resource to the repository's
 * network-state holder; it takes no exception, so no detail reaches observers.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent

internal class MachinesDetailsGenericError(private val repository: MachinesRepositoryImpl) {
    suspend fun post() {
        repository._networkStates.postValue(
            NetworkEvent.Error(
                R.string.api_error_generic_message
            )
        )
    }
}
