/*
 * Holds a GroupCourseRepositoryImpl; each invoke writes an Error with the network error string
 * resource to its networkStates.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent

internal class PostSlotBookingTimeout(private val repository: GroupCourseRepositoryImpl) {

    suspend operator fun invoke() {
        // Posts the generic network error, the same event that PostSlotBookingUnknownHost posts.
        repository._networkStates.postValue(NetworkEvent.Error(R.string.network_error_message))
    }
}
