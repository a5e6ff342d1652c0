/*
 * Posts to _networkStates an error event holding the ApiException's API message for the favorites
 * request.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.data.network.common.ApiException
import fr.elnobex.neoness.data.network.common.NetworkEvent

private fun TrainingRepositoryImpl.postGetFavoriteApiError(e: ApiException) {
    _networkStates.postValue(NetworkEvent.Error(e.apiMessage))
}
