/*
 * Posts the exception's api message as an error event on the repository's network states.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.data.network.common.ApiException
import fr.elnobex.neoness.data.network.common.NetworkEvent

internal fun UserRepositoryImpl.reportApiError(e : ApiException) {
    _networkStates.postValue(NetworkEvent.Error(e.apiMessage))
}
