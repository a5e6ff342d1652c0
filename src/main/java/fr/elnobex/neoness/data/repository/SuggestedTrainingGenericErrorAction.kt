/*
 * Posts the generic API error string resource as an error event on the exercise repository's
 * network states.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent

internal class SuggestedTrainingGenericErrorAction(
    private val repository: ExerciseRepositoryImpl
) {
    operator fun invoke() {
        repository._networkStates.postValue(NetworkEvent.Error(R.string.api_error_generic_message))
    }
}
