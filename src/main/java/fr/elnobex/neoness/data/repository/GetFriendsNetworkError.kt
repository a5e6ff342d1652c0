package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent

/**
 * GetFriendsNetworkError
 *
 * @param repository [SessionRepositoryImpl]
 */
internal class GetFriendsNetworkError(
    private val repository: SessionRepositoryImpl
) {

    /**
     * getFriendsNetworkError - Notify the network event with network
     * error from fetching friends
     *
     */
    operator fun invoke() {
        // Network failures while fetching friends reuse the common network_error_message resource,
        // like the session create and delete paths.
        repository._networkEvents.postValue(
            NetworkEvent.Error(R.string.network_error_message)
        )
    }
}
