package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent

/**
 * Network failures here all share one message resource.
 */
private fun ExerciseRepositoryImpl.postFilterFavoriteExerciseNetworkError() {
    _networkStates.postValue(NetworkEvent.Error(R.string.network_error_message))
}
