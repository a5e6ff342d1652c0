/*
 * Posts the same network_error_message NetworkEvent.Error as postUserNetworkError, so observers
 * see identical events from both.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent

internal fun UserRepositoryImpl.postUserNetworkErrorOther() {
    _networkStates.postValue(NetworkEvent.Error(R.string.network_error_message))
}
