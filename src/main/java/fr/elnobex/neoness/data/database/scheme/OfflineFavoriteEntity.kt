package fr.elnobex.neoness.data.database.scheme

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A roomId of 0 takes a fresh key on insert; an exercise and a training of equal id keep a row each.
 */
@Entity
data class OfflineFavoriteEntity(
    @PrimaryKey(autoGenerate = true)
    var roomId: Int,
    var id: Int,
    var type: Int,
    var isFavorite: Boolean
)
