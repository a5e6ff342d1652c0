/*
 * Posts an Error event with the network error string resource; its body matches
 * forgotPasswordNetworkError5.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent

internal suspend fun UserRepositoryImpl.forgotPasswordNetworkError4() {
    _networkStates.postValue(NetworkEvent.Error(R.string.network_error_message))
}
