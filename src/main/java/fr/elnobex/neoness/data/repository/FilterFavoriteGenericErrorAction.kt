/*
 * Posts an error event holding the generic API error string resource to the exercise repository's
 * network states.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent

internal class FilterFavoriteGenericErrorAction(
    private val repository: ExerciseRepositoryImpl
) {
    operator fun invoke() =
        repository._networkStates.postValue(NetworkEvent.Error(R.string.api_error_generic_message))
}
