/*
 * Callable bound to one repository; invoke posts Success to its networkStates, replacing the
 * Loading or Error event held there.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.data.network.common.NetworkEvent

internal class PostSlotBookingSuccess(private val repository: GroupCourseRepositoryImpl) {

    suspend operator fun invoke() {
        // Success carries no payload, so observers learn only that the slot booking succeeded.
        repository._networkStates.postValue(NetworkEvent.Success)
    }
}
