/*
 * When invoked, posts an Error event holding the network_error_message string resource to the
 * repository's _networkStates; the event carries no details from the failure.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent

internal class CancelBookGenericErrorLambda(
    private val repository: GroupCourseRepositoryImpl
) {
    fun invoke() {
        repository._networkStates.postValue(NetworkEvent.Error(R.string.network_error_message))
    }
}
