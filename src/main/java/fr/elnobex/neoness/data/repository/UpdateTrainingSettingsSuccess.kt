/*
 * Posts a bare Success event to the shared _networkStates holder.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.data.network.common.NetworkEvent

internal fun UserRepositoryImpl.postTrainingSettingsSuccess()  {
    _networkStates.postValue(NetworkEvent.Success)
}
