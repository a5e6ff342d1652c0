/*
 * A suspend callback for a failed stop-following request that posts an Error with no message to
 * the program repository's network events.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.data.network.common.NetworkEvent
import kotlinx.coroutines.CoroutineScope

private class StopFollowingProgramError(private val repository: ProgramRepositoryImpl) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // postValue can be called from any thread, so this callback need not run on the main
        // thread.
        repository._networkEvents.postValue(NetworkEvent.Error())
    }

}
