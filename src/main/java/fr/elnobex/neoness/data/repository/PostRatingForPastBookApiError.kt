/*
 * Suspend callback that turns an ApiException from posting a past-book rating into a
 * NetworkEvent.Error carrying its apiMessage, posted to the repository's _networkStates.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.data.network.common.ApiException
import fr.elnobex.neoness.data.network.common.NetworkEvent
import kotlinx.coroutines.CoroutineScope

internal class PostRatingForPastBookApiError(
    private val repository: UserRepositoryImpl, private val e: ApiException
) :
    suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        repository._networkStates.postValue(NetworkEvent.Error(e.apiMessage))
    }
}
