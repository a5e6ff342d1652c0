/*
 * Extension on TrainingRepositoryImpl that always returns an empty MinimalTraining list.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.data.model.MinimalTraining

private fun TrainingRepositoryImpl.fetchFavoriteTrainingsFromDB(): List<MinimalTraining> {
    return emptyList()
}
