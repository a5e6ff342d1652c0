/*
 * Links a step to an exercise within a given training.
 */
package fr.elnobex.neoness.data.database.scheme

data class OfflineStepExerciseEntity(
    val stepId: Int,
    val exerciseId: Int,
    val trainingId: Int,
) : BaseEntity()
