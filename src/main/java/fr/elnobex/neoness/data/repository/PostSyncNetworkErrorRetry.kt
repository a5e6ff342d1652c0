/*
 * Posts an error event with the network error string resource, with the same code as
 * postSyncNetworkError.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent

internal fun UserRepositoryImpl.postSyncNetworkErrorRetry() {
    _networkStates.postValue(
        NetworkEvent.Error(R.string.network_error_message)
    )
}
