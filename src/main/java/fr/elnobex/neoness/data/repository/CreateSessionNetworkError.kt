package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent

/**
 * CreateSessionNetworkError
 *
 * @param repository [SessionRepositoryImpl]
 */
internal class CreateSessionNetworkError(
    private val repository: SessionRepositoryImpl
) {

    /**
     * Create session network error - Notify the network event with network
     * error
     *
     */
    operator fun invoke() {
        // Passes a string resource id rather than text, so the observer resolves the wording in
        // the current locale.
        repository._networkEvents.postValue(
            NetworkEvent.Error(
                R.string.network_error_message
            )
        )
    }
}
