package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.ApiException
import fr.elnobex.neoness.data.network.common.NetworkEvent

/**
 * Generic error.
 */
internal fun ProfilingRepositoryImpl.postGoalsGenericError() {
    // Carries only a fixed string resource, no detail from the failure.
    _networkStates.postValue(NetworkEvent.Error(R.string.api_error_generic_message))
}

/**
 * Timeouts and unknown hosts both carry the network error string; an ApiException its own message.
 */
internal fun ProfilingRepositoryImpl.postGoalsTimeoutError() {
    _networkStates.postValue(NetworkEvent.Error(R.string.network_error_message))
}

internal fun ProfilingRepositoryImpl.postGoalsUnknownHostError() {
    _networkStates.postValue(NetworkEvent.Error(R.string.network_error_message))
}

internal fun ProfilingRepositoryImpl.postGoalsApiError(e: ApiException) {
    _networkStates.postValue(NetworkEvent.Error(e.apiMessage))
}
