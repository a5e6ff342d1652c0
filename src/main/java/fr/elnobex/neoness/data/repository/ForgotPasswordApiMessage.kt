/*
 * Posts an ApiMessage event that wraps the given server text, which may be null, to the network
 * state stream.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.data.network.common.NetworkEvent

internal suspend fun UserRepositoryImpl.forgotPasswordApiMessage(errorResponse: String?) {
    _networkStates.postValue(NetworkEvent.ApiMessage(errorResponse))
}
