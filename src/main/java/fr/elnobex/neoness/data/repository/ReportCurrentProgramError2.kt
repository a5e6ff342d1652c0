/*
 * Posts a NetworkEvent.Error holding the network_error_message string resource onto the
 * repository's shared _networkEvents.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent

internal fun ProgramRepositoryImpl.reportCurrentProgramError2() {
    _networkEvents.postValue(NetworkEvent.Error(R.string.network_error_message))
}
