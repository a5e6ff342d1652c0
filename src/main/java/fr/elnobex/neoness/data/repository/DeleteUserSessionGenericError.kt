package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent

/**
 * DeleteUserSessionGenericError
 *
 * @param repository [SessionRepositoryImpl]
 */
internal class DeleteUserSessionGenericError(
    private val repository: SessionRepositoryImpl
) {

    /**
     * deleteUserSessionGenericError - Notify the network event with the
     * network error message from session deletion
     *
     */
    operator fun invoke() {
        // Uses the network error string here too, so generic and network failures of deletion look
        // identical to the user.
        repository._networkEvents.postValue(
            NetworkEvent.Error(
                R.string.network_error_message
            )
        )
    }
}
