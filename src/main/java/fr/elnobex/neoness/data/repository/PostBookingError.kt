/*
 * Holds a GroupCourseRepositoryImpl and, when invoked, writes one Error event with the booking
 * error resource into its networkStates.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent

internal class PostBookingError(private val repository: GroupCourseRepositoryImpl) {

    suspend operator fun invoke() {
        // Posts the same booking API error as PostBookingApiError, so observers cannot tell the two
        // apart.
        repository._networkStates.postValue(NetworkEvent.Error(R.string.error_group_training_booking_api))
    }
}
