/*
 * Posts a NetworkEvent.Error built with no message argument, so its default applies, to the
 * program repository's shared network-event stream.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.data.network.common.NetworkEvent
import kotlinx.coroutines.CoroutineScope

internal class GetProgramGenericErrorEvent(
    private val repository: ProgramRepositoryImpl
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        repository._networkEvents.postValue(
            NetworkEvent.Error()
        )
    }
}
