/*
 * Reads and stores offline_duration rows, either one by id or all at once.
 */
package fr.elnobex.neoness.data.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import fr.elnobex.neoness.data.database.scheme.OfflineDurationEntity

@Dao
abstract class DurationDao {

    /**
     * Returns null when no row has this duration_id.
     */
    @Query("SELECT * FROM offline_duration WHERE duration_id = :id")
    abstract fun getDurationById(id: Int): OfflineDurationEntity?

    @Query("SELECT * FROM offline_duration")
    abstract fun getDurations(): List<OfflineDurationEntity>

    /**
     * REPLACE overwrites rows with matching primary keys, and because the function is suspend it
     * runs inside a coroutine.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertDuration(vararg durations: OfflineDurationEntity)
}
