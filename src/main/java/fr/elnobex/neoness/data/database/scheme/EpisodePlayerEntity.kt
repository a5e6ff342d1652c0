package fr.elnobex.neoness.data.database.scheme

/**
 * Immutable record pairing a room, id and link with a Long player position.
 */
data class EpisodePlayerEntity(
        val roomId: Int,
        val id: Int,
        val urlLink: String,
        val playerPosition: Long
)
