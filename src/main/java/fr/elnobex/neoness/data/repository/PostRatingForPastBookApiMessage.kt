/*
 * Suspend callback that posts a NetworkEvent.ApiMessage to the repository's _networkStates for a
 * rating post.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.data.network.common.NetworkEvent
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

internal class PostRatingForPastBookApiMessage(
    private val repository: UserRepositoryImpl, private val errorString: Ref.ObjectRef<String>
) :
    suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        // Reads the ref at invoke time, so text written after construction is what gets posted.
        repository._networkStates.postValue(NetworkEvent.ApiMessage(errorString.element))
    }
}
