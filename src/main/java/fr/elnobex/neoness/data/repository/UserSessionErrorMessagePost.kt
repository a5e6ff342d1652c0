/*
 * When invoked, posts a network error tagged with the network_error_message string resource id to
 * the session repository's event stream.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent

internal class UserSessionErrorMessagePost(
    private val repository: SessionRepositoryImpl
) {
    suspend operator fun invoke() {
        repository._networkEvents.postValue(NetworkEvent.Error(R.string.network_error_message))
    }
}
