/*
 * Posts an error event with the network error string, matching the favorite add-or-remove network
 * failure handlers.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent

internal suspend fun ExerciseRepositoryImpl.getExerciseDetailsNetworkError() {
    _networkStates.postValue(NetworkEvent.Error(R.string.network_error_message))
}
