/*
 * Holds a repository and a message given at construction; each invoke posts that same message as
 * an ApiMessage event on networkStates.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.data.network.common.NetworkEvent

internal class PostSlotBookingServerMessage(private val repository: GroupCourseRepositoryImpl, private val errorMessage: String) {

    suspend operator fun invoke() {
        // Shows the server-supplied text as-is, unlike the errors that carry a string resource id.
        repository._networkStates.postValue(NetworkEvent.ApiMessage(errorMessage))
    }
}
