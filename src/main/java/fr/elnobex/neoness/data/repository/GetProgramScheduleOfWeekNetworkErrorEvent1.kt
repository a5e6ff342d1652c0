/*
 * Posts an error carrying the network error string resource to the program repository's shared
 * network-event stream; the coroutine scope it receives is not used.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent
import kotlinx.coroutines.CoroutineScope

internal class GetProgramScheduleOfWeekNetworkErrorEvent1(
    private val repository: ProgramRepositoryImpl
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        repository._networkEvents.postValue(
            NetworkEvent.Error(R.string.network_error_message)
        )
    }
}
