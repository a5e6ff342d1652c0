package fr.elnobex.neoness.data.database.dao

import androidx.room.Dao
import androidx.room.Query

/**
 * Reads download state for offline data.
 */
@Dao
abstract class OfflineDao {

    /**
     * Returns a row count, not a flag; 0 means downloadUpdate is empty.
     */
    @Query("SELECT COUNT(*) FROM downloadUpdate")
    abstract fun isDataDownloaded(): Int
}
