package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.data.network.common.NetworkEvent

/**
 * DeleteUserSessionSuccess
 *
 * @param repository [SessionRepositoryImpl]
 */
internal class DeleteUserSessionSuccess(
    private val repository: SessionRepositoryImpl
) {

    /**
     * deleteUserSessionSuccess - Notify the network event with
     * success from session deletion
     *
     */
    operator fun invoke() {
        // Same Success event as session creation, so observers cannot tell from it which operation
        // finished.
        repository._networkEvents.postValue(NetworkEvent.Success)
    }
}
