/*
 * Immutable body zone record with two image strings; its media ids and sizes default to null.
 */
package fr.elnobex.neoness.data.database.scheme

data class BodyZoneEntity(
    val id: Int,
    val name: String,
    val imageInactive: String,
    val imageActive: String,
    val imageInactiveId: Int? = null,
    val imageInactiveSize: Int? = null,
    val imageActiveMediaId: Int? = null,
    val imageActiveMediaSize: Int? = null,
)
