package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent

/**
 * Posts the same event as getBadgesNetworkError2, so observers cannot tell them apart.
 */
internal suspend fun UserRepositoryImpl.getBadgesNetworkError1() {
    _networkStates.postValue(NetworkEvent.Error(R.string.network_error_message))
}
