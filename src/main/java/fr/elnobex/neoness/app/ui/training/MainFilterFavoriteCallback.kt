/*
 * Handles the result of adding a main-list favorite. Only true refreshes the main adapter row at
 * position and reports the add_training_favorite satisfaction event; false does nothing.
 */
package fr.elnobex.neoness.app.ui.training

import fr.elnobex.neoness.data.model.MinimalTraining

class MainFilterFavoriteCallback(private val activity: TrainingSearchResultActivity,
                                 private val training: MinimalTraining,
                                 private val position: Int) : (Boolean) -> Unit {

    override fun invoke(isFavorite: Boolean) {
        if(isFavorite) {
            activity.mainTrainingAdapter.onTrainingFavoriteUpdated(training, position)
            activity.handleSatisfaction("add_training_favorite")
        }
    }
}
