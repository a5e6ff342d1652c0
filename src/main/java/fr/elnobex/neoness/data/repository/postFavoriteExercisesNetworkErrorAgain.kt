package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent

/**
 * Posts the same event as the first network error, so a repeat looks identical.
 */
private fun ExerciseRepositoryImpl.postFavoriteExercisesNetworkErrorAgain() {
    _networkStates.postValue(NetworkEvent.Error(R.string.network_error_message))
}
