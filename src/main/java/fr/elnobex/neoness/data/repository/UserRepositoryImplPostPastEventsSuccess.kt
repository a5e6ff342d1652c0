/*
 * Posts NetworkEvent.Success to _networkStates for observers of network state.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.data.network.common.NetworkEvent

internal fun UserRepositoryImpl.postPastEventsSuccess() {
    _networkStates.postValue(NetworkEvent.Success)
}
