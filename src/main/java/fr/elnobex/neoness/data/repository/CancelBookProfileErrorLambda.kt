/*
 * Posts an Error event to the repository's _networkStates, and the message depends on the
 * cancellation's origin flag.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent

internal class CancelBookProfileErrorLambda(
    private val repository: GroupCourseRepositoryImpl,
    private val isCancellingFromMyProfile: Boolean
) {
    fun invoke() {
        repository._networkStates.postValue(
            NetworkEvent.Error(
                if (isCancellingFromMyProfile) R.string.error_delete_upcoming_book
                else R.string.error_group_training_cancel_booking_api
            )
        )
    }
}
