/*
 * Posts to _networkStates an error event holding the network error string resource for a favorite
 * add or remove.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent

private fun TrainingRepositoryImpl.postAddOrRemoveFavoriteError1() {
    _networkStates.postValue(NetworkEvent.Error(R.string.network_error_message))
}
