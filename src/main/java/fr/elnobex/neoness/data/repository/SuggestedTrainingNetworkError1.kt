/*
 * Posts an error event with the network error message resource to _networkStates.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent

internal fun UserRepositoryImpl.suggestedTrainingNetworkError1() {
    _networkStates.postValue(NetworkEvent.Error(R.string.network_error_message))
}
