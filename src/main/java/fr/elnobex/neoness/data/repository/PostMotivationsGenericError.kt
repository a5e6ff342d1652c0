/*
 * Posts the generic API error string resource as an error event on _networkStates.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent

internal fun ProfilingRepositoryImpl.postMotivationsGenericError() {
    _networkStates.postValue(
        NetworkEvent.Error(R.string.api_error_generic_message)
    )
}
