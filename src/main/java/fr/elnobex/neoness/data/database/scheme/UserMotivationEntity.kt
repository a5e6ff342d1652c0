/*
 * Links one motivation record to a user id, on top of BaseEntity.
 */
package fr.elnobex.neoness.data.database.scheme

data class UserMotivationEntity(
    val userId: Int,
    val motivation: MotivationEntity
) : BaseEntity()
