/*
 * Posts the timeout handler's network error string resource, here when the host is unknown.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent

internal suspend fun ProfilingRepositoryImpl.handleUnknownHost() =
    _networkStates.postValue(NetworkEvent.Error(R.string.network_error_message))
