/*
 * A suspend callback for a favorite toggle failure that posts an Error built from the network
 * error string resource to the repository's network events.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent
import kotlinx.coroutines.CoroutineScope

private class ToggleProgramFavoriteFirstError(private val repository: ProgramRepositoryImpl) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        repository._networkEvents.postValue(NetworkEvent.Error(R.string.network_error_message))
    }

}
