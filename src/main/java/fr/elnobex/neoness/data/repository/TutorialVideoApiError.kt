/*
 * When invoked, posts an error event carrying the API exception's own message to the repository's
 * network states, in the caller's context.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.data.network.common.ApiException
import fr.elnobex.neoness.data.network.common.NetworkEvent

internal class TutorialVideoApiError(
    private val repository: UserRepositoryImpl,
    private val e: ApiException
) {

    suspend operator fun invoke() {
        repository
            ._networkStates.postValue(NetworkEvent.Error(e.apiMessage))
    }
}
