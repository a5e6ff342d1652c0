/*
 * Data record for a training place, keeping separate image strings for its inactive and active
 * states.
 */
package fr.elnobex.neoness.data.database.scheme

/**
 * The four media fields default to null, so an instance can be built from the id, the name and the
 * two image strings alone.
 */
data class TrainingPlaceEntity(
    val id: Int,
    val name: String,
    val imageInactive: String,
    val imageActive: String,
    val imageInactiveId: Int? = null,
    val imageInactiveSize: Int? = null,
    val imageActiveMediaId: Int? = null,
    val imageActiveMediaSize: Int? = null
)
