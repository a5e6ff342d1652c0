/*
 * Holds one repetition row tagged with its exercise, step and training ids, and reduces it to a
 * unit, count and specificity model. The three ids are dropped on conversion.
 */
package fr.elnobex.neoness.data.database.scheme

import androidx.room.Embedded
import fr.elnobex.neoness.data.model.TrainingRepetition

data class OfflineExerciseRepetitionEntity(
    val exerciseId : Int,
    val stepId : Int,
    val trainingId : Int,
    @Embedded val repetition: TrainingRepetitionEntity
) : BaseEntity() {
    /**
     * Returns given exercise repetitions for room to DTO
     */
    fun convertToModel(): TrainingRepetition {
        return TrainingRepetition(
            unit = this.repetition.unit,
            count = this.repetition.count,
            specificity = this.repetition.specificity
        )
    }

}
