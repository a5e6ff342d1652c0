/*
 * Reports a timeout with the same message reportNetworkError posts, so observers cannot tell the
 * two apart.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent

internal fun UserRepositoryImpl.reportTimeout() {
    _networkStates.postValue(NetworkEvent.Error(R.string.network_error_message))
}
