/*
 * Posts the same network error message event as suggestedTrainingNetworkError1 to _networkStates.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent

internal fun UserRepositoryImpl.suggestedTrainingNetworkError2() {
    _networkStates.postValue(NetworkEvent.Error(R.string.network_error_message))
}
