/*
 * Signals a completed operation by posting the payload-free Success event to the repository's
 * shared network-state holder.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.data.network.common.NetworkEvent

internal class MachineExerciseByIdFromDbSuccess(
    private val repository: MachinesRepositoryImpl,
) {
    suspend fun post() {
        repository._networkStates.postValue(NetworkEvent.Success)
    }
}
