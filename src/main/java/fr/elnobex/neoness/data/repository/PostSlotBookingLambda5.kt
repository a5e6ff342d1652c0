package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent

internal class PostSlotBookingLambda5(private val repository: GroupCourseRepositoryImpl) {

    suspend operator fun invoke() {
        // Posts an event identical to PostSlotBookingLambda4's generic network error.
        repository._networkStates.postValue(NetworkEvent.Error(R.string.network_error_message))
    }
}
