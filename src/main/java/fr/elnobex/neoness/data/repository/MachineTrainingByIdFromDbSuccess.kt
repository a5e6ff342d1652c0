/*
 * Posts the Success event, which carries no data, to the repository's shared network-state holder
 * to mark the operation as finished.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.data.network.common.NetworkEvent

internal class MachineTrainingByIdFromDbSuccess(
    private val repository: MachinesRepositoryImpl,
) {
    suspend fun post() {
        repository._networkStates.postValue(NetworkEvent.Success)
    }
}
