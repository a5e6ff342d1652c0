package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.data.network.common.ApiException
import fr.elnobex.neoness.data.network.common.NetworkEvent

/**
 * apiMessage is passed through as is, so the user sees its text unchanged.
 */
private fun ExerciseRepositoryImpl.postFavoriteExercisesApiError(e: ApiException) {
    _networkStates.postValue(NetworkEvent.Error(e.apiMessage))
}
