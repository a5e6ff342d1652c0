/*
 * Posts to _networkStates an error event holding the network error string resource for the
 * all-trainings request.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent

private fun TrainingRepositoryImpl.postGetAllTrainingsError() {
    _networkStates.postValue(NetworkEvent.Error(R.string.network_error_message))
}
