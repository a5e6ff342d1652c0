/*
 * Posts the same fixed network error message as postMainClubNetworkError to the shared
 * _networkStates.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent

internal fun ProfilingRepositoryImpl.postMainClubNetworkErrorFallback(){
    _networkStates.postValue(NetworkEvent.Error(R.string.network_error_message))
}
