/*
 * Extension on UserRepositoryImpl that posts one Error, carrying the shared network error string,
 * to its networkStates.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent

/**
 * Posts the same event as getBadgesUnknownHost, so observers cannot tell them apart.
 */
internal suspend fun UserRepositoryImpl.getBadgesTimeout() {
    _networkStates.postValue(NetworkEvent.Error(R.string.network_error_message))
}
