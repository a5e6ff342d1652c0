/*
 * Posts an Error event that carries the ApiException's API message to the network state stream, so
 * callers see the server's own error text.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.data.network.common.ApiException
import fr.elnobex.neoness.data.network.common.NetworkEvent

internal suspend fun UserRepositoryImpl.forgotPasswordApiError(e: ApiException) {
    _networkStates.postValue(NetworkEvent.Error(e.apiMessage))
}
