/*
 * Posts the generic API error string resource as an error event on _networkStates, for callers
 * such as fetchMainClub.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent

internal fun ProfilingRepositoryImpl.postMainClubGenericError() {
    _networkStates.postValue(
        NetworkEvent.Error(R.string.api_error_generic_message)
    )
}
