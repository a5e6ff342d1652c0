/*
 * When invoked, posts an Error event with the network_error_message resource to the repository's
 * _networkStates; the event is the same as the one CancelBookGenericErrorLambda posts.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent

internal class CancelBookNetworkErrorLambda(
    private val repository: GroupCourseRepositoryImpl
) {
    fun invoke() {
        repository._networkStates.postValue(NetworkEvent.Error(R.string.network_error_message))
    }
}
