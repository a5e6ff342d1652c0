package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.data.network.common.ApiException
import fr.elnobex.neoness.data.network.common.NetworkEvent

/**
* The remote server responded with an error.
*/
internal fun ProfilingRepositoryImpl.postLevelsApiError(e: ApiException) {
    // Uses the exception's own message instead of a string resource.
    _networkStates.postValue(NetworkEvent.Error(e.apiMessage))
}
