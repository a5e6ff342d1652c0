/*
 * Runs after a delete confirmation. When confirmed, it removes the training from the tab adapter
 * and triggers the fragment's satisfaction handling. Otherwise it does nothing.
 */
package fr.elnobex.neoness.app.ui.main.profile.fragment

import fr.elnobex.neoness.data.model.MinimalTraining

private class DeleteTrainingCallback(
    private val fragment: MyProfileFragment,
    private val training: MinimalTraining
) :
    (Boolean) ->
    Unit {
    override fun invoke(isConfirmed: Boolean) {
        if (isConfirmed) {
            fragment.tabAdapter.deleteTraining(training)
            fragment.handleSatisfaction("add_training_favorite")
        }
    }
}
