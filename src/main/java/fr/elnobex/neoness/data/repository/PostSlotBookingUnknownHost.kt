/*
 * Callable bound to a GroupCourseRepositoryImpl that posts one network Error event to its
 * networkStates each time it is invoked.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent

internal class PostSlotBookingUnknownHost(private val repository: GroupCourseRepositoryImpl) {

    suspend operator fun invoke() {
        // Posts an event identical to PostSlotBookingTimeout's generic network error.
        repository._networkStates.postValue(NetworkEvent.Error(R.string.network_error_message))
    }
}
