/*
 * Posts an Error event with the network error string resource, the same event that
 * forgotPasswordNetworkError4 posts.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent

internal suspend fun UserRepositoryImpl.forgotPasswordNetworkError5() {
    _networkStates.postValue(NetworkEvent.Error(R.string.network_error_message))
}
