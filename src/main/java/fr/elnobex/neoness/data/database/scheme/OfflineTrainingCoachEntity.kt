/*
 * Pairs a stored coach with its training's id and maps that coach into the Coach model.
 */
package fr.elnobex.neoness.data.database.scheme

import fr.elnobex.neoness.data.model.Coach

/**
 * Offline training coach entity
 */
data class OfflineTrainingCoachEntity(
    /**
     * trainingId
     */
    val trainingId: Int,
    /**
     * coach entity
     */
    val coach: CoachEntity
) : BaseEntity() {
    /**
     * Method to convert Entity to Model
     */
    fun convertToModel(): Coach {
        // A null picture becomes an empty string, and every other field is copied unchanged.
        return Coach(
            id = coach.id,
            name = coach.name,
            title = coach.title,
            picture = coach.picture ?: "",
            jobTitle = coach.jobTitle,
            tip = coach.tip,
            pictureId = coach.pictureId,
            pictureSize = coach.pictureSize
        )
    }
}
