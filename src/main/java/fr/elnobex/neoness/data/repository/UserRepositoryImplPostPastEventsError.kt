/*
 * Posts an Error carrying the given ApiException's apiMessage to _networkStates for observers of
 * network state.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.data.network.common.ApiException
import fr.elnobex.neoness.data.network.common.NetworkEvent

internal fun UserRepositoryImpl.postPastEventsError(e: ApiException) {
    _networkStates.postValue(NetworkEvent.Error(e.apiMessage))
}
