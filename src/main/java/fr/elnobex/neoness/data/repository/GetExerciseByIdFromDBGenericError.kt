/*
 * Posts an error event with the generic API error string, the same text used for exercise-list
 * failures.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent

internal suspend fun ExerciseRepositoryImpl.getExerciseByIdFromDBGenericError() {
    _networkStates.postValue(NetworkEvent.Error(R.string.api_error_generic_message))
}
