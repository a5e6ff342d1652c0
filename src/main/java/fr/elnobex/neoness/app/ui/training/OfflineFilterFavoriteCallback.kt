/*
 * Handles the result of adding an offline-list favorite. Only true refreshes the offline adapter
 * row at position and reports the add_training_favorite satisfaction event; false does nothing.
 */
package fr.elnobex.neoness.app.ui.training

import fr.elnobex.neoness.data.model.MinimalTraining

class OfflineFilterFavoriteCallback(private val activity: TrainingSearchResultActivity,
                                  private val training: MinimalTraining,
                                  private val position: Int) : (Boolean) -> Unit {

    override fun invoke(isFavorite: Boolean) {
        if(isFavorite) {
            activity.offlineTrainingAdapter.onTrainingFavoriteUpdated(training, position)
            activity.handleSatisfaction("add_training_favorite")
        }
    }
}
