/*
 * Publishes the fixed network_error_message string as a NetworkEvent.Error on _networkStates,
 * taking no arguments.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent

internal fun UserRepositoryImpl.postUserNetworkError() {
    _networkStates.postValue(NetworkEvent.Error(R.string.network_error_message))
}
