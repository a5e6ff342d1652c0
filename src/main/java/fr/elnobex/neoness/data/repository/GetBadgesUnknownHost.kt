/*
 * Extension on UserRepositoryImpl that posts one Error event; postValue delivers it to observers
 * on the main thread later.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent

/**
 * Posts the same event as getBadgesTimeout, using the shared network error string.
 */
internal suspend fun UserRepositoryImpl.getBadgesUnknownHost() {
    _networkStates.postValue(NetworkEvent.Error(R.string.network_error_message))
}
