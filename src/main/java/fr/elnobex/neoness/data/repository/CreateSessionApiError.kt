package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.data.network.common.ApiException
import fr.elnobex.neoness.data.network.common.NetworkEvent

/**
 * CreateSessionApiError
 *
 * @param repository [SessionRepositoryImpl]
 * @param e [ApiException]
 */
internal class CreateSessionApiError(
    private val repository: SessionRepositoryImpl,
    private val e: ApiException
) {

    /**
     * createSessionApiError - Notify the network event with api error
     *
     */
    operator fun invoke() {
        // Forwards the message carried by the ApiException instead of a local resource, so the
        // wording comes from the failed call.
        repository._networkEvents.postValue(
            NetworkEvent.Error(e.apiMessage)
        )
    }
}
