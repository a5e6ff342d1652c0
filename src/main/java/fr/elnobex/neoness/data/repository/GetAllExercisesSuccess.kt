/*
 * Signals a completed exercise-list fetch by posting a plain success event with no payload.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.data.network.common.NetworkEvent

internal suspend fun ExerciseRepositoryImpl.getAllExercisesSuccess() {
    _networkStates.postValue(NetworkEvent.Success)
}
