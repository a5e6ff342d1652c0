/*
 * Posts NetworkEvent.Success to the session repository's network event stream, reporting a
 * successful request.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.data.network.common.NetworkEvent

internal class UserSessionSuccessPost(
    private val repository: SessionRepositoryImpl
) {
    suspend operator fun invoke() {
        repository._networkEvents.postValue(NetworkEvent.Success)
    }
}
