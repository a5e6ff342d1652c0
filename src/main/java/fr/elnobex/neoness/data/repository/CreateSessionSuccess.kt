package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.data.network.common.NetworkEvent

/**
 * CreateSessionSuccess
 *
 * @param repository [SessionRepositoryImpl]
 */
internal class CreateSessionSuccess(
    private val repository: SessionRepositoryImpl
) {

    /**
     * createSessionSuccess - Notify the network event with success
     *
     */
    operator fun invoke() {
        // postValue hands the Success to the main thread, so this may be called from any worker
        // thread.
        repository._networkEvents.postValue(NetworkEvent.Success)
    }
}
