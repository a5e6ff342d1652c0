/*
 * Posts a generic network error, with no message resource, to the session repository's shared
 * event stream.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.data.network.common.NetworkEvent

internal class FriendsErrorDefaultPost(
    private val repository: SessionRepositoryImpl
) {
    suspend operator fun invoke() {
        repository._networkEvents.postValue(NetworkEvent.Error())
    }
}
