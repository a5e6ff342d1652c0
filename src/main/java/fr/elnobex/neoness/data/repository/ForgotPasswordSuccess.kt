/*
 * Signals completion by posting the Success event to the repository's network state stream.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.data.network.common.NetworkEvent

internal suspend fun UserRepositoryImpl.forgotPasswordSuccess() {
    _networkStates.postValue(NetworkEvent.Success)
}
