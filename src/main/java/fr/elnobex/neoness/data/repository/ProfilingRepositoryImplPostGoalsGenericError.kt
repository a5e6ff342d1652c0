package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent

/**
 * Generic error.
 */
internal fun ProfilingRepositoryImpl.postGoalsGenericError() {
    // Carries only a fixed string resource, no detail from the failure.
    _networkStates.postValue(NetworkEvent.Error(R.string.api_error_generic_message))
}
