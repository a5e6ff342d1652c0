package fr.elnobex.neoness.data.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import fr.elnobex.neoness.data.database.scheme.BodyZoneEntity
import fr.elnobex.neoness.data.database.scheme.OfflineBodyZoneEntity

@Dao
abstract class BodyZoneDao {

    @Query("SELECT * FROM offlinebodyzoneentity WHERE id = :id")
    abstract fun getBodyZoneById(id: Int): OfflineBodyZoneEntity

    @Query("SELECT * FROM offlinebodyzoneentity")
    abstract fun getBodyZones(): List<OfflineBodyZoneEntity>

    /**
     * Substring match on name or description. An empty query becomes '%%' and matches every row
     * whose name or description is not null.
     */
    @Query("SELECT * FROM offlinebodyzoneentity WHERE name LIKE '%' || :query || '%' or description LIKE '%' || :query || '%'")
    abstract fun getBodyZonesSearch(query: String): List<OfflineBodyZoneEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertBodyZone(vararg bodyZones: OfflineBodyZoneEntity)

    /**
     * The row is converted without a null check, so a row for id has to exist.
     */
    fun getBodyZone(id: Int): BodyZoneEntity {
        return getBodyZoneById(id).convertToEntityModel()
    }
}
