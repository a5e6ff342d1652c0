package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent

/**
 * CreateSessionGenericError
 *
 * @param repository [SessionRepositoryImpl]
 */
internal class CreateSessionGenericError(
    private val repository: SessionRepositoryImpl
) {

    /**
     * createSessionGenericError - Notify the network event with the network
     * error message
     *
     */
    operator fun invoke() {
        // Shares network_error_message with the network-error case, so the user sees the same
        // wording for both failures.
        repository._networkEvents.postValue(
            NetworkEvent.Error(
                R.string.network_error_message
            )
        )
    }
}
