package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.data.network.common.NetworkEvent

/**
 * DeleteUserSessionUnknownError
 *
 * @param repository [SessionRepositoryImpl]
 */
internal class DeleteUserSessionUnknownError(
    private val repository: SessionRepositoryImpl
) {

    /**
     * deleteUserSessionUnknownError - Notify the network event with
     * unknown error from session deletion
     *
     */
    operator fun invoke() {
        // No argument is passed, so the default of NetworkEvent.Error decides what message, if
        // any, is shown.
        repository._networkEvents.postValue(
            NetworkEvent.Error(
            )
        )
    }
}
