/*
 * Signals success by posting the NetworkEvent.Success object to the shared _networkStates stream.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.data.network.common.NetworkEvent

internal fun UserRepositoryImpl.postUserSuccess() {
    _networkStates.postValue(NetworkEvent.Success)
}
