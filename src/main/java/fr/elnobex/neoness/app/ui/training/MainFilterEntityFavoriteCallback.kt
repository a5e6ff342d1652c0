/*
 * Receives the stored offline favorite row for a training in the main list. It sets that row, or a
 * new one, to the opposite of the training's current flag and saves it through the offline view
 * model. Only then does it refresh the main adapter row at position.
 */
package fr.elnobex.neoness.app.ui.training

import fr.elnobex.neoness.data.database.scheme.OfflineFavoriteEntity
import fr.elnobex.neoness.data.model.MinimalTraining

class MainFilterEntityFavoriteCallback(private val training: MinimalTraining,
                                        private val activity: TrainingSearchResultActivity,
                                        private val position: Int) : (OfflineFavoriteEntity?) -> Unit {

    override fun invoke(offlineEntity: OfflineFavoriteEntity?) {
        // Toggle the stored favorite, or create a new training (type 2) entry
        val entity = offlineEntity?.apply {
            // The flip uses training.isFavorite, not the stored value, so a stored true with a
            // training flag of false is saved as true.
            isFavorite = !training.isFavorite
        } ?: OfflineFavoriteEntity(0, training.id, 2, !training.isFavorite)
        activity.offlineViewModel.insertOrUpdateFavoriteEntity(entity)
        activity.mainTrainingAdapter.onTrainingFavoriteUpdated(training, position)
    }
}
