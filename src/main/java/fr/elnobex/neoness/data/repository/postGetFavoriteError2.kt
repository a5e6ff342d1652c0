/*
 * Posts the same network error string resource as postGetFavoriteError1 to _networkStates as an
 * error event.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent

private fun TrainingRepositoryImpl.postGetFavoriteError2() {
    _networkStates.postValue(NetworkEvent.Error(R.string.network_error_message))
}
