/*
 * Forwards the message that an ApiException carries to observers as an error event on network
 * states.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.data.network.common.ApiException
import fr.elnobex.neoness.data.network.common.NetworkEvent

internal fun UserRepositoryImpl.postSkipProfilingError(e: ApiException) {
    _networkStates.postValue(NetworkEvent.Error(e.apiMessage))
}
