package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent

/**
 * DeleteUserSessionNetworkError
 *
 * @param repository [SessionRepositoryImpl]
 */
internal class DeleteUserSessionNetworkError(
    private val repository: SessionRepositoryImpl
) {

    /**
     * deleteUserSessionNetworkError - Notify the network event with network
     * error from session deletion
     *
     */
    operator fun invoke() {
        // Posts to the same stream as session creation errors; with postValue, two quick posts
        // leave only the later one.
        repository._networkEvents.postValue(
            NetworkEvent.Error(R.string.network_error_message)
        )
    }
}
