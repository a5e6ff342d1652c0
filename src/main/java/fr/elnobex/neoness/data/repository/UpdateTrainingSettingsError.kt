/*
 * Posts an Error event carrying the exception's API message to the shared _networkStates holder.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.data.network.common.ApiException
import fr.elnobex.neoness.data.network.common.NetworkEvent

internal fun UserRepositoryImpl.postTrainingSettingsError(e: ApiException) {
    _networkStates.postValue(NetworkEvent.Error(e.apiMessage))
}
