/*
 * Posts an error event carrying the network error string resource after a socket timeout.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent

internal suspend fun ProfilingRepositoryImpl.handleSocketTimeout() =
    _networkStates.postValue(NetworkEvent.Error(R.string.network_error_message))
