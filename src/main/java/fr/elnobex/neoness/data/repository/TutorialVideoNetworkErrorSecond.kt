/*
 * When invoked, posts the network error string resource as an error event to the repository's
 * network states, like TutorialVideoNetworkErrorFirst.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent

internal class TutorialVideoNetworkErrorSecond(private val repository: UserRepositoryImpl) {

    suspend operator fun invoke()  =
            repository
                    ._networkStates.postValue(NetworkEvent.Error(R.string.network_error_message))
}
