/*
 * Invoking it reports a failure with no specific cause by posting the generic API error string
 * resource to the repository's network states.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent

internal class GetSportsGenericError(private val repository: ProfilingRepositoryImpl) {
    operator fun invoke() {
        repository._networkStates.postValue(
            NetworkEvent.Error(R.string.api_error_generic_message)
        )
    }
}
