/*
 * Posts a network error with no message resource to the session repository's event stream when the
 * instance is invoked.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.data.network.common.NetworkEvent

internal class UserSessionErrorDefaultPost(
    private val repository: SessionRepositoryImpl
) {
    suspend operator fun invoke() {
        repository._networkEvents.postValue(NetworkEvent.Error())
    }
}
