/*
 * Posts an error event to _networkStates carrying the message held by the caught ApiException.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.data.network.common.ApiException
import fr.elnobex.neoness.data.network.common.NetworkEvent

internal suspend fun ProfilingRepositoryImpl.handleApiError(e: ApiException) =
    _networkStates.postValue(NetworkEvent.Error(e.apiMessage))
