/*
 * Posts an Error event that holds the generic API error string resource to the repository's
 * network state stream.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent

internal suspend fun UserRepositoryImpl.fetchUserGenericError() {
    _networkStates.postValue(NetworkEvent.Error(R.string.api_error_generic_message))
}
