/*
 * Wraps a TrainingRepositoryImpl; post() can be called from any thread, because postValue hands
 * the event to the main thread.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent

/**
 * Posts the same network error resource as TrainingDetailsTimeout.
 */
internal class TrainingDetailsUnknownHost(
    private val repository: TrainingRepositoryImpl
) {
    fun post() {
        repository._networkStates.postValue(
            NetworkEvent.Error(R.string.network_error_message)
        )
    }
}
