/*
 * For suggested trainings, posts the generic API error string as an Error event on
 * MachinesRepositoryImpl's states.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent

internal suspend fun MachinesRepositoryImpl.postSuggestedTrainingGenericError() =
    _networkStates.postValue(NetworkEvent.Error(R.string.api_error_generic_message))
