package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.data.network.common.NetworkEvent

/**
 * GetFriendsSuccess
 *
 * @param repository [SessionRepositoryImpl]
 */
internal class GetFriendsSuccess(
    private val repository: SessionRepositoryImpl
) {

    /**
     * getFriendsSuccess - Notify the network event with
     * success from fetching friends
     *
     */
    operator fun invoke() {
        // Fetching friends reports through the session stream too, with the same plain Success
        // event.
        repository._networkEvents.postValue(NetworkEvent.Success)
    }
}
