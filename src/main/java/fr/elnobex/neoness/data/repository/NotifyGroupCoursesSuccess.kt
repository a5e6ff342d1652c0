/*
 * Publishes a success event to the repository's shared network-state holder.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.data.network.common.NetworkEvent

internal fun GroupCourseRepositoryImpl.notifyGroupCoursesSuccess() {
    _networkStates.postValue(NetworkEvent.Success)
}
