/*
 * Posts an error event carrying the network error string resource into _networkStates.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent

/**
 * Posts the network error message.
 */
internal fun ProfilingRepositoryImpl.postLevelsNetworkError() {
    _networkStates.postValue(NetworkEvent.Error(R.string.network_error_message))
}
