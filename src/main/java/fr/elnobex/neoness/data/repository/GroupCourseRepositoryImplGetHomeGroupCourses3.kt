/*
 * Posts NetworkEvent.Success to the shared network state without switching dispatchers.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.data.network.common.NetworkEvent

internal suspend fun GroupCourseRepositoryImpl.notifyHomeGroupCoursesSuccess() {
    _networkStates.postValue(NetworkEvent.Success)
}
