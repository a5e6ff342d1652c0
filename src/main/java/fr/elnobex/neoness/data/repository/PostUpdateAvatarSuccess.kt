/*
 * Signals a successful avatar update by posting the Success event to network states.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.data.network.common.NetworkEvent

internal fun UserRepositoryImpl.postUpdateAvatarSuccess() {
    _networkStates.postValue(NetworkEvent.Success)
}
