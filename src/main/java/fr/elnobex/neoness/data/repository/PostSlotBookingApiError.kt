/*
 * Captures a repository and an ApiException; each invoke posts one event built from that
 * exception's apiMessage to the repository's networkStates.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.data.network.common.ApiException
import fr.elnobex.neoness.data.network.common.NetworkEvent

internal class PostSlotBookingApiError(private val repository: GroupCourseRepositoryImpl, private val e: ApiException) {

    suspend operator fun invoke() {
        // Wraps the exception's apiMessage in Error, whereas PostSlotBookingServerMessage posts an
        // ApiMessage.
        repository._networkStates.postValue(NetworkEvent.Error(e.apiMessage))
    }
}
