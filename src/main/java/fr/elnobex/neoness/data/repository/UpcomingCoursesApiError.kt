/*
 * Posts a NetworkEvent.Error carrying the given ApiException's apiMessage to the repository's
 * shared network state.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.data.network.common.ApiException
import fr.elnobex.neoness.data.network.common.NetworkEvent

internal class UpcomingCoursesApiError(
  private val repository: UserRepositoryImpl,
  private val e: ApiException,
) {

  fun post() {
    repository._networkStates.postValue(
      NetworkEvent.Error(e.apiMessage)
    )
  }
}
