/*
 * Posts an Error event built from the ApiException's apiMessage onto _networkStates, so observers
 * receive that message.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.data.network.common.ApiException
import fr.elnobex.neoness.data.network.common.NetworkEvent

private fun ExerciseRepositoryImpl.postExerciseDetailsApiError(e: ApiException) {
    _networkStates.postValue(NetworkEvent.Error(e.apiMessage))
}
