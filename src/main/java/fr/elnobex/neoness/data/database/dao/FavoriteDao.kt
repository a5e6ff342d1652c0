/*
 * Keeps favorite flags per item id and type in offlinefavoriteentity, with lookups by id and type
 * or by type and flag, plus a full wipe.
 */
package fr.elnobex.neoness.data.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import fr.elnobex.neoness.data.database.scheme.OfflineFavoriteEntity

@Dao
abstract class FavoriteDao {

    /**
     * A row with the same primary key is replaced, so a repeated insert updates the row rather
     * than duplicating it.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertFavorite(offlineFavoriteEntity: OfflineFavoriteEntity)

    /**
     * favoriteId is matched against id. Together with type it selects one favorite, or null.
     */
    @Query("SELECT * FROM offlinefavoriteentity WHERE id = :favoriteId AND type = :type")
    abstract fun getFavorite(favoriteId: Int, type: Int): OfflineFavoriteEntity?

    @Query("SELECT * FROM offlinefavoriteentity WHERE isFavorite = :isFavorite AND type = :type")
    abstract fun getAllFavoritesByType(type: Int, isFavorite: Boolean): List<OfflineFavoriteEntity>

    /**
     * Room stores a Boolean as 0 or 1, so this query returns the same rows as
     * getAllFavoritesByType(type, false).
     */
    @Query("SELECT * FROM offlinefavoriteentity WHERE isFavorite = 0 AND type = :type")
    abstract fun getAllUnFavoritesByType(type: Int): List<OfflineFavoriteEntity>

    /**
     * Deletes every row of every type, favorited or not.
     */
    @Query("DELETE FROM offlinefavoriteentity")
    abstract suspend fun removeAllFavorites()
}
