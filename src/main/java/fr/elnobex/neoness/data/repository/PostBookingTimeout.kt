/*
 * Callable wrapper around one repository whose invoke posts a network Error; it is suspend, so it
 * runs from coroutines, though it never suspends.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent

internal class PostBookingTimeout(private val repository: GroupCourseRepositoryImpl) {

    suspend operator fun invoke() {
        // Uses postValue, so this may run off the main thread; observers receive the event later.
        repository._networkStates.postValue(NetworkEvent.Error(R.string.network_error_message))
    }
}
