/*
 * When invoked, posts the Success event to the repository's _networkStates; this class is private
 * to this file.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.data.network.common.NetworkEvent

private class FreeTrainingsSuccessLambda(
    private val repository: GroupCourseRepositoryImpl
) {
    fun invoke() {
        repository._networkStates.postValue(NetworkEvent.Success)
    }
}
