/*
 * Posts an Error event built with no arguments to the shared _networkStates holder.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.data.network.common.NetworkEvent

internal fun UserRepositoryImpl.postTrainingSettingsUnknownError() {
    _networkStates.postValue(NetworkEvent.Error())
}
