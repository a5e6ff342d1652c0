package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent
import kotlinx.coroutines.CoroutineScope

/**
 * Implementing suspend (CoroutineScope) -> Unit lets an instance be handed to any API that takes a
 * suspending block over a scope.
 */
internal class GetProgramScheduleOfWeekNetworkErrorEvent2(
    private val repository: ProgramRepositoryImpl
) : suspend (CoroutineScope) -> Unit {
    /**
     * Posts the network error string resource to the repository's event stream.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        repository._networkEvents.postValue(
            NetworkEvent.Error(R.string.network_error_message)
        )
    }
}
