/*
 * Stores filter rows and reads one by type, either once or as LiveData that follows later changes.
 */
package fr.elnobex.neoness.data.database.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import fr.elnobex.neoness.data.database.scheme.FilterEntity

@Dao
interface FilterDao {

    /**
     * This is a synchronous read that returns null when no filter of this type exists.
     */
    @Query("SELECT * FROM filter WHERE type = :filterType")
    fun getFilterEntity(filterType: String): FilterEntity?

    @Query("SELECT * FROM filter WHERE type = :filterType")
    fun getFilter(filterType: String): LiveData<FilterEntity?>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertFilter(filter: FilterEntity)

    /**
     * Clears the whole table, every filter type at once.
     */
    @Query("DELETE FROM filter")
    fun removeAllFilters()
}
