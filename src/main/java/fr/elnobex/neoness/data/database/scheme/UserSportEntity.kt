/*
 * Pairs one user id with one sport entity, as a BaseEntity.
 */
package fr.elnobex.neoness.data.database.scheme

data class UserSportEntity(
    val userId: Int,
    val sport: SportEntity
) : BaseEntity()
