/*
 * Suspend callback for a rating post that posts a NetworkEvent.Error holding the generic API error
 * string resource to the repository's _networkStates; the scope is ignored.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent
import kotlinx.coroutines.CoroutineScope

internal class PostRatingForPastBookGenericError(
    private val repository: UserRepositoryImpl
) :
    suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        repository._networkStates.postValue(NetworkEvent.Error(R.string.api_error_generic_message))
    }
}
