/*
 * Coach record; picture, pictureId and pictureSize may be null but have no defaults, so callers
 * must pass them.
 */
package fr.elnobex.neoness.data.database.scheme

data class CoachEntity(
    val id: Int,
    val name: String,
    val title: String,
    val picture: String?,
    val jobTitle: String,
    val tip: String,
    val pictureId: Int?,
    val pictureSize: Int?
)
