/*
 * Reads, searches and stores offline_body_zone rows, and getBodyZone turns one row into a
 * BodyZoneEntity.
 */
package fr.elnobex.neoness.data.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import fr.elnobex.neoness.data.database.scheme.BodyZoneEntity
import fr.elnobex.neoness.data.database.scheme.OfflineBodyZoneEntity

@Dao
abstract class BodyZoneDao {

    @Query("SELECT * FROM offline_body_zone WHERE body_zone_id = :id")
    abstract fun getBodyZoneById(id: Int): OfflineBodyZoneEntity

    /**
     * The query has no ORDER BY, so rows come back in no guaranteed order, and an empty table
     * gives an empty list.
     */
    @Query("SELECT * FROM offline_body_zone")
    abstract fun getBodyZones(): List<OfflineBodyZoneEntity>

    /**
     * Substring match on name. An empty query becomes '%%' and matches every row.
     */
    @Query("SELECT * FROM offline_body_zone WHERE name LIKE '%' || :query || '%'")
    abstract fun getBodyZonesSearch(query: String): List<OfflineBodyZoneEntity>

    /**
     * REPLACE overwrites a stored row that shares an inserted row's primary key, and because the
     * function is suspend it must be called from a coroutine.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertBodyZone(vararg bodyZones: OfflineBodyZoneEntity)

    fun getBodyZone(id: Int): BodyZoneEntity {
        return getBodyZoneById(id).convertToEntityModel()
    }
}
