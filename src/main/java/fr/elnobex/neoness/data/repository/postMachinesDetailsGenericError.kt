/*
 * Posts an Error event with the generic API error string to MachinesRepositoryImpl's network
 * states.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent

internal suspend fun MachinesRepositoryImpl.postMachinesDetailsGenericError() =
    _networkStates.postValue(NetworkEvent.Error(R.string.api_error_generic_message))
