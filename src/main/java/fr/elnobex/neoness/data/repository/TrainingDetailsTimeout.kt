/*
 * Holds a TrainingRepositoryImpl and offers a plain, non-suspend post() that writes one Error
 * event into that repository's networkStates.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent

/**
 * Posts the shared network error string resource as an Error event.
 */
internal class TrainingDetailsTimeout(
    private val repository: TrainingRepositoryImpl
) {
    fun post() {
        repository._networkStates.postValue(
            NetworkEvent.Error(R.string.network_error_message)
        )
    }
}
