/*
 * Machine record with code, name, club count kept as text, and optional photo details.
 */
package fr.elnobex.neoness.data.database.scheme

data class MachineEntity(
    val id: Int,
    val code: String,
    val name: String,
    val photo: String?,
    val clubsCount: String,
    val photoId: Int?,
    val photoSize: Int?
)
