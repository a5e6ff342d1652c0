/*
 * Posts an Error event carrying the ApiException's apiMessage to MachinesRepositoryImpl's network
 * states.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.data.network.common.ApiException
import fr.elnobex.neoness.data.network.common.NetworkEvent

internal suspend fun MachinesRepositoryImpl.postMachinesDetailsApiError(e: ApiException) =
    _networkStates.postValue(NetworkEvent.Error(e.apiMessage))
