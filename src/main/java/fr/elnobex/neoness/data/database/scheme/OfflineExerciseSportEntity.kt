/*
 * Wraps a sport row with its exercise id and builds either an exercise-level or a training-level
 * sport model from it. Both conversions copy id, name and category. exerciseId is not passed on.
 */
package fr.elnobex.neoness.data.database.scheme

import androidx.room.Embedded
import fr.elnobex.neoness.data.model.ExerciseSport
import fr.elnobex.neoness.data.model.TrainingCategory
import fr.elnobex.neoness.data.model.TrainingSport

data class OfflineExerciseSportEntity(
    val exerciseId : Int,
    @Embedded
    val sport: SportEntity
) : BaseEntity() {
    /**
     * Returns given exercise sport for room to DTO
     */
    fun convertToModel() : ExerciseSport {
        // A missing category stays null rather than becoming an empty TrainingCategory, and a
        // present one is copied field by field.
        return ExerciseSport(
            id = this.sport.id,
            name = this.sport.name,
            category = if (this.sport.category == null) null else TrainingCategory(
                id = this.sport.category.id,
                name = this.sport.category.name,
                color = this.sport.category.color,
                colorInt = this.sport.category.colorInt
            )
        )
    }

    /**
     * Uses the same category rule as convertToModel, and adds the active and inactive images with
     * their media ids and sizes.
     */
    fun convertToTrainingModel() : TrainingSport {
        return TrainingSport(
            id = this.sport.id,
            name = this.sport.name,
            imageInactive = this.sport.imageInactive,
            imageActive = this.sport.imageActive,
            category = if (this.sport.category == null) null else TrainingCategory(
                id = this.sport.category.id,
                name = this.sport.category.name,
                color = this.sport.category.color,
                colorInt = this.sport.category.colorInt
            ),
            imageInactiveId = this.sport.imageInactiveId,
            imageInactiveSize = this.sport.imageInactiveSize,
            imageActiveMediaId = this.sport.imageActiveMediaId,
            imageActiveMediaSize = this.sport.imageActiveMediaSize,
        )
    }
}
