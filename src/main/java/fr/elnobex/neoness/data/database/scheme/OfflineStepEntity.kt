/*
 * Holds a training step read from the database and, given the DAOs and the training id, builds a
 * TrainingStep whose exercises are loaded through ExerciseDao.
 */
package fr.elnobex.neoness.data.database.scheme

import fr.elnobex.neoness.data.database.dao.ExerciseDao
import fr.elnobex.neoness.data.database.dao.VariantDao
import fr.elnobex.neoness.data.model.StepType
import fr.elnobex.neoness.data.model.TrainingStep

data class OfflineStepEntity(
    val id: Int,
    val name: String,
    val mainGoal: String?,
    val type: String,
    val duration: Int,
) {
    suspend fun convertToModel(
        exerciseDao: ExerciseDao,
        variantDao: VariantDao,
        trainingId: Int,
    ): TrainingStep {
        // Only an exact match on the Exercises enum name gives Exercises; any other string,
        // including different casing, falls back to Rest.
        val stepType = if (type == StepType.Exercises.name) {
            StepType.Exercises
        } else {
            StepType.Rest
        }
        return TrainingStep(
            id = id,
            name = name,
            mainGoal = mainGoal,
            type = stepType,
            duration = duration,
            exercises = exerciseDao.getExerciseTrainingStepById(trainingId, id, variantDao)
        )
    }
}
