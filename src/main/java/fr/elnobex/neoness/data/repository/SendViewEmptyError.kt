/*
 * Suspend callback posting a NetworkEvent.Error built with no arguments, so it carries only
 * Error's defaults, to the repository's _networkStates.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.data.network.common.NetworkEvent
import kotlinx.coroutines.CoroutineScope

internal class SendViewEmptyError(private val repository: UserRepositoryImpl) :
    suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        repository._networkStates.postValue(NetworkEvent.Error())
    }
}
