/*
 * Posts the fixed network error message as an error event to the repository's _networkStates.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent

internal fun ProfilingRepositoryImpl.postMainClubNetworkError() { _networkStates.postValue(NetworkEvent.Error(R.string.network_error_message)) }
