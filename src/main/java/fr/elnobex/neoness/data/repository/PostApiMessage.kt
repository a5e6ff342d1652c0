/*
 * Posts the given text, which may be null, as an api message event on the network states.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.data.network.common.NetworkEvent

internal fun UserRepositoryImpl.postApiMessage(errorResponse: String?) {
    _networkStates.postValue(NetworkEvent.ApiMessage(errorResponse))
}
