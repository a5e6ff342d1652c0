/*
 * Posts an error event with no message argument to _networkStates.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.data.network.common.NetworkEvent

internal suspend fun ProfilingRepositoryImpl.handleGenericError() =
    _networkStates.postValue(NetworkEvent.Error())
