/*
 * Posts an Error event built from the apiMessage of the ApiException given at construction, rather
 * than a fixed resource, to the repository's network-state holder.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.data.network.common.ApiException
import fr.elnobex.neoness.data.network.common.NetworkEvent

internal class MachinesDetailsApiError(
    private val repository: MachinesRepositoryImpl,
    private val e: ApiException,
) {
    suspend fun post() {
        repository._networkStates.postValue(
            NetworkEvent.Error(e.apiMessage)
        )
    }
}
