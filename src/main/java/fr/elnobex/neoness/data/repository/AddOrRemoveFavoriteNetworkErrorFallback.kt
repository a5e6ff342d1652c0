/*
 * Posts the same network error string as the non-fallback favorite handler, so both paths show
 * identical feedback.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent

internal suspend fun ExerciseRepositoryImpl.addOrRemoveFavoriteNetworkErrorFallback() {
    _networkStates.postValue(NetworkEvent.Error(R.string.network_error_message))
}
