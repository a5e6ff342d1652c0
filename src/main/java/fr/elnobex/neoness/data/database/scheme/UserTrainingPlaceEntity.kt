/*
 * Pairs one user id with one training place entity, as a BaseEntity.
 */
package fr.elnobex.neoness.data.database.scheme

data class UserTrainingPlaceEntity(
    val userId: Int,
    val trainingPlace: TrainingPlaceEntity
) : BaseEntity()
