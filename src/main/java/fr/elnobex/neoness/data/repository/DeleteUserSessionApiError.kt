package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.data.network.common.ApiException
import fr.elnobex.neoness.data.network.common.NetworkEvent

/**
 * DeleteUserSessionApiError
 *
 * @param repository [SessionRepositoryImpl]
 * @param e [ApiException]
 */
internal class DeleteUserSessionApiError(
    private val repository: SessionRepositoryImpl,
    private val e: ApiException
) {

    /**
     * deleteUserSessionApiError - Notify the network event with api error
     * from session deletion
     *
     */
    operator fun invoke() {
        // The shown message is the ApiException's apiMessage, so its content and type depend
        // entirely on what that exception carries.
        repository._networkEvents.postValue(
            NetworkEvent.Error(e.apiMessage)
        )
    }
}
