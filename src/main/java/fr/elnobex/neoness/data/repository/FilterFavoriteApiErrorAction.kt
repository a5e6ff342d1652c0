/*
 * Posts an error event holding the exception's API message to the exercise repository's network
 * states when invoked.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.data.network.common.ApiException
import fr.elnobex.neoness.data.network.common.NetworkEvent

internal class FilterFavoriteApiErrorAction(
    private val repository: ExerciseRepositoryImpl,
    private val exception: ApiException
)  {
    operator fun invoke() =
        repository._networkStates.postValue(NetworkEvent.Error(exception.apiMessage))
}
