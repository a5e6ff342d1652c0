package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent

/**
 * postValue can be called off the main thread, and rapid posts may merge into one.
 */
private fun ExerciseRepositoryImpl.postFavoriteExercisesNetworkError() {
    _networkStates.postValue(NetworkEvent.Error(R.string.network_error_message))
}
