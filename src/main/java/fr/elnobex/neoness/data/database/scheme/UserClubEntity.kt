/*
 * Data record linking a user id to a club entity, built on BaseEntity.
 */
package fr.elnobex.neoness.data.database.scheme

data class UserClubEntity(
    val userId: Int,
    val club: ClubEntity
) : BaseEntity()
