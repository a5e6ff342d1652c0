/*
 * Posts to _networkStates an error event holding the network error string resource for the
 * favorites request.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent

private fun TrainingRepositoryImpl.postGetFavoriteError1() {
    _networkStates.postValue(NetworkEvent.Error(R.string.network_error_message))
}
