/*
 * Posts the network error event, then calls the callback with null, so the caller still receives a
 * result.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.model.Statistics
import fr.elnobex.neoness.data.network.common.NetworkEvent

internal fun UserRepositoryImpl.postNetworkErrorAndNotify(block: (Statistics?) -> Unit) {
    _networkStates.postValue(NetworkEvent.Error(R.string.network_error_message))
    block(null)
}
