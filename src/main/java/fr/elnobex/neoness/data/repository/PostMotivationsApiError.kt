/*
 * Wraps the exception's own apiMessage in an error event and posts it to _networkStates, instead
 * of a fixed string.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.data.network.common.ApiException
import fr.elnobex.neoness.data.network.common.NetworkEvent

internal fun ProfilingRepositoryImpl.postMotivationsApiError(e: ApiException) {
    _networkStates.postValue(
        NetworkEvent.Error(e.apiMessage)
    )
}
