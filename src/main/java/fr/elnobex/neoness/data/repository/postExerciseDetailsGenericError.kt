/*
 * Posts an Error event carrying the generic API error string resource onto _networkStates for
 * observers.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent

private fun ExerciseRepositoryImpl.postExerciseDetailsGenericError() {
    _networkStates.postValue(NetworkEvent.Error(R.string.api_error_generic_message))
}
