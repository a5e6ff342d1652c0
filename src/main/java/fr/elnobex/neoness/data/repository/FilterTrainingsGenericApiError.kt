/*
 * Posts a NetworkEvent.Error to the repository's _networkStates. The error holds the generic API
 * error string resource, so no exception is needed.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent

internal class FilterTrainingsGenericApiError(
    private val repository: TrainingRepositoryImpl
) {
    fun post() {
        repository._networkStates.postValue(
            NetworkEvent.Error(R.string.api_error_generic_message)
        )
    }
}
