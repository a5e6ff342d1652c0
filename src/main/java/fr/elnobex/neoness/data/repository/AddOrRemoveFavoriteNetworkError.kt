/*
 * Posts an error event with the network error string when adding or removing a favorite fails.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent

internal suspend fun ExerciseRepositoryImpl.addOrRemoveFavoriteNetworkError() {
    _networkStates.postValue(NetworkEvent.Error(R.string.network_error_message))
}
