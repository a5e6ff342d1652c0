/*
 * Posts the generic network error message as a NetworkEvent.Error to the repository's shared
 * network state.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent

internal class UpcomingCoursesError(private val repository: UserRepositoryImpl) {

  fun post() {
    repository._networkStates.postValue(
      NetworkEvent.Error(R.string.network_error_message)
    )
  }
}
