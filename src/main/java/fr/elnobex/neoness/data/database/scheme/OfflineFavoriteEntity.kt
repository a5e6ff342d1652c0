package fr.elnobex.neoness.data.database.scheme

import androidx.room.PrimaryKey

/**
 * Only id is the key, so equal ids with different type collide.
 */
data class OfflineFavoriteEntity(
    var roomId: Int,
    @PrimaryKey
    var id: Int,
    var type: Int,
    var isFavorite: Boolean
)
