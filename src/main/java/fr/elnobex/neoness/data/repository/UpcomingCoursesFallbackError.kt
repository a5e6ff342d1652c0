/*
 * Posts the generic network error message to the repository's network state, the same event that
 * UpcomingCoursesError posts.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent

internal class UpcomingCoursesFallbackError(private val repository: UserRepositoryImpl) {

  fun post() {
    repository._networkStates.postValue(
      NetworkEvent.Error(R.string.network_error_message)
    )
  }
}
