/*
 * A suspend callback for a favorite toggle that fails with an ApiException. It posts an Error
 * carrying that exception's apiMessage to the repository's network events and ignores the scope.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.data.network.common.ApiException
import fr.elnobex.neoness.data.network.common.NetworkEvent
import kotlinx.coroutines.CoroutineScope

private class ToggleProgramFavoriteApiError(private val repository: ProgramRepositoryImpl, private val e: ApiException) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        repository._networkEvents.postValue(NetworkEvent.Error(e.apiMessage))
    }

}
