package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.data.network.common.NetworkEvent

/**
 * Same Success event as the other calls, so observers cannot tell which one finished.
 */
private fun ExerciseRepositoryImpl.postFilterFavoriteExerciseSuccess() {
    _networkStates.postValue(NetworkEvent.Success)
}
