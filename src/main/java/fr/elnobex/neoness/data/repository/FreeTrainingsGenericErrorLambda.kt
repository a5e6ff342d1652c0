/*
 * When invoked, posts an Error event with the api_error_generic_message resource to the
 * repository's _networkStates; this class is private to this file.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent

private class FreeTrainingsGenericErrorLambda(
    private val repository: GroupCourseRepositoryImpl
) {
    fun invoke() {
        repository._networkStates.postValue(NetworkEvent.Error(R.string.api_error_generic_message))
    }
}
