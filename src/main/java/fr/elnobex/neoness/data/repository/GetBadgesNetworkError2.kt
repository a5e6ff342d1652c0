package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent

/**
 * Posts the same event as getBadgesNetworkError1, using the shared network error string.
 */
internal suspend fun UserRepositoryImpl.getBadgesNetworkError2() {
    _networkStates.postValue(NetworkEvent.Error(R.string.network_error_message))
}
