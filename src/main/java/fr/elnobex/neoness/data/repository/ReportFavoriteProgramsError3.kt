/*
 * Posts a NetworkEvent.Error carrying the given ApiException's apiMessage, not a fixed resource,
 * onto _networkEvents.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.data.network.common.ApiException
import fr.elnobex.neoness.data.network.common.NetworkEvent

internal fun ProgramRepositoryImpl.reportFavoriteProgramsError3(e: ApiException) {
    _networkEvents.postValue(NetworkEvent.Error(e.apiMessage))
}
