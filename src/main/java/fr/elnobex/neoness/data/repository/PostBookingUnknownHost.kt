/*
 * Bound to a GroupCourseRepositoryImpl; invoke writes the network error resource as an Error event
 * to that repository's networkStates, once per call.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent

internal class PostBookingUnknownHost(private val repository: GroupCourseRepositoryImpl) {

    suspend operator fun invoke() {
        // Posts the same generic network error as PostBookingTimeout, so observers cannot tell the
        // two apart.
        repository._networkStates.postValue(NetworkEvent.Error(R.string.network_error_message))
    }
}
