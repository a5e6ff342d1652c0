/*
 * Posts a NetworkEvent.Error built with no arguments onto _networkEvents.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.data.network.common.NetworkEvent

internal fun ProgramRepositoryImpl.reportCurrentProgramError3() {
    _networkEvents.postValue(NetworkEvent.Error())
}
