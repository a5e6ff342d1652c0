/*
 * Immutable record pairing a name with a count and an update flag.
 */
package fr.elnobex.neoness.data.database.scheme

data class SyncEntity(
    val name: String,
    val count: Int,
    val needUpdate: Boolean
)
