/*
 * Posts an Error event carrying the network error string resource onto _networkStates for its
 * observers.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent

private fun ExerciseRepositoryImpl.postExerciseDetailsNetworkError() {
    _networkStates.postValue(NetworkEvent.Error(R.string.network_error_message))
}
