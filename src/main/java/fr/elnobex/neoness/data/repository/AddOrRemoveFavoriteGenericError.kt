/*
 * Reports a failed favorite add or remove by posting an error event with the generic API error
 * string.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent

internal suspend fun ExerciseRepositoryImpl.addOrRemoveFavoriteGenericError() {
    _networkStates.postValue(NetworkEvent.Error(R.string.api_error_generic_message))
}
