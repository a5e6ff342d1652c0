/*
 * Pairs a training id with a step id and carries no logic.
 */
package fr.elnobex.neoness.data.database.scheme

data class OfflineTrainingStepEntity(
    val trainingId: Int,
    val stepId: Int
)
