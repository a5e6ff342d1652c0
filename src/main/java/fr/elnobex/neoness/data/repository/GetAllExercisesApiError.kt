/*
 * Reports a failed exercise-list fetch by posting an error event that carries the API exception's
 * own message.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.data.network.common.ApiException
import fr.elnobex.neoness.data.network.common.NetworkEvent

internal suspend fun ExerciseRepositoryImpl.getAllExercisesApiError(e: ApiException) {
    _networkStates.postValue(NetworkEvent.Error(e.apiMessage))
}
