/*
 * Passes the apiMessage of the captured ApiException on as an Error event to the repository's
 * _networkStates; the class is private, so only code in this file can use it.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.data.network.common.ApiException
import fr.elnobex.neoness.data.network.common.NetworkEvent

private class FreeTrainingsApiErrorLambda(
    private val repository: GroupCourseRepositoryImpl,
    private val e: ApiException
) {
    fun invoke() {
        repository._networkStates.postValue(NetworkEvent.Error(e.apiMessage))
    }
}
