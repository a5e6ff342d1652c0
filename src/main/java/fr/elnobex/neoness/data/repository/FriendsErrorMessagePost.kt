/*
 * Posts a network error carrying the network_error_message string resource id to the session
 * repository's shared event stream.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent

internal class FriendsErrorMessagePost(
    private val repository: SessionRepositoryImpl
) {
    suspend operator fun invoke() {
        repository._networkEvents.postValue(NetworkEvent.Error(R.string.network_error_message))
    }
}
