/*
 * Posts a NetworkEvent.Error with no message argument, leaving its default, to the program
 * repository's shared network-event stream when invoked.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.data.network.common.NetworkEvent
import kotlinx.coroutines.CoroutineScope

internal class StartProgramToFollowGenericErrorEvent(
    private val repository: ProgramRepositoryImpl
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        repository._networkEvents.postValue(
            NetworkEvent.Error()
        )
    }
}
