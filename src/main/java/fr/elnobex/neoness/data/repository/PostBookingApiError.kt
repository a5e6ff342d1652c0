/*
 * Callable bound to one GroupCourseRepositoryImpl; each invoke posts one Error event with a string
 * resource id to the repository's shared networkStates.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent

internal class PostBookingApiError(private val repository: GroupCourseRepositoryImpl) {

    suspend operator fun invoke() {
        // Posts the booking-specific API error, not the generic network error string.
        repository._networkStates.postValue(NetworkEvent.Error(R.string.error_group_training_booking_api))
    }
}
