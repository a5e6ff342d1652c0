/*
 * Passes the suggested trainings to the callback, which is skipped when the repository returns
 * null.
 */
package fr.elnobex.neoness.app.viewmodel

import fr.elnobex.neoness.data.model.MinimalTraining

suspend fun UserViewModel.runFetchSuggestedTraining(block: (list: List<MinimalTraining>) -> Unit) {
    repository.getSuggestedTraining()?.let(block)
}
