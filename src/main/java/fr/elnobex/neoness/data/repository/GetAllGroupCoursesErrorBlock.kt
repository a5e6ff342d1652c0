/*
 * Posts a network error event carrying the generic API error message to the repository's network
 * state, which GetAllGroupCoursesBlock calls on the main thread.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent
import kotlinx.coroutines.CoroutineScope

internal class GetAllGroupCoursesErrorBlock(
    private val repository: GroupCourseRepositoryImpl
) {
    suspend fun invoke(scope: CoroutineScope) {
        repository._networkStates.postValue(NetworkEvent.Error(R.string.api_error_generic_message))
    }
}
