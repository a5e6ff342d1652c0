/*
 * Posts the apiMessage of an ApiException as an error event to the repository's shared
 * _networkStates.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.data.network.common.ApiException
import fr.elnobex.neoness.data.network.common.NetworkEvent

internal fun ProfilingRepositoryImpl.postMainClubApiError(e: ApiException) {
    _networkStates.postValue(NetworkEvent.Error(e.apiMessage))
}
