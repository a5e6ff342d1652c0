/*
 * Posts an error carrying the generic API error string resource to the program repository's shared
 * network-event stream whenever this suspend function object is invoked.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent
import kotlinx.coroutines.CoroutineScope

internal class GetFavoriteProgramsApiErrorEvent(
    private val repository: ProgramRepositoryImpl
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope argument is never read.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        repository._networkEvents.postValue(
            NetworkEvent.Error(R.string.api_error_generic_message)
        )
    }
}
