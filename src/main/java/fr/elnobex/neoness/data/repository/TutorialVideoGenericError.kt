/*
 * When invoked, posts the generic API error string resource as an error event to the repository's
 * network states.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent

internal class TutorialVideoGenericError(private val repository: UserRepositoryImpl) {

    suspend operator fun invoke()  {
        repository
            ._networkStates.postValue(NetworkEvent.Error(R.string.api_error_generic_message))
    }

}
