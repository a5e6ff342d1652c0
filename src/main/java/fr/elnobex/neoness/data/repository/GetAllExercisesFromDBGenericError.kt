/*
 * Posts the generic API error string as an error event, the same text the non-database
 * exercise-list failure uses.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent

internal suspend fun ExerciseRepositoryImpl.getAllExercisesFromDBGenericError() {
    _networkStates.postValue(NetworkEvent.Error(R.string.api_error_generic_message))
}
