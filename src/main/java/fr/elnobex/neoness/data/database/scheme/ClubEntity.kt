/*
 * Club record in which the address, city and zip code may be null.
 */
package fr.elnobex.neoness.data.database.scheme

data class ClubEntity(
    val id: Int,
    val name: String,
    val address: String?,
    val city: String?,
    val zipCode: String?,
    val isMain: Boolean
)
