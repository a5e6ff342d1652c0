/*
 * Publishes an error event carrying the exception's API message to the repository's shared
 * network-state holder.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.data.network.common.ApiException
import fr.elnobex.neoness.data.network.common.NetworkEvent

internal fun GroupCourseRepositoryImpl.notifyGroupCoursesError(e: ApiException) {
    _networkStates.postValue(NetworkEvent.Error(e.apiMessage))
}
