/*
 * Keeps saved training filters in training_filter, looked up by id together with trainingType. One
 * reader observes through LiveData; the other reads once. Inserts replace any row that has the
 * same key.
 */
package fr.elnobex.neoness.data.database.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import fr.elnobex.neoness.data.database.scheme.TrainingFilterEntity

/**
 * Training filter data access object
 */
@Dao
interface TrainingFilterDao {

    /**
     * A filter is identified by id together with training_type. The LiveData re-emits whenever
     * training_filter changes.
     */
    @Query("SELECT * FROM training_filter WHERE id = :filterId AND trainingType = :trainingType")
    fun getFilterLiveData(filterId: Int, trainingType: Int): LiveData<TrainingFilterEntity?>

    /**
     * Same lookup, read once on the calling thread; returns null when no row matches.
     */
    @Query("SELECT * FROM training_filter WHERE id = :filterId AND trainingType = :trainingType")
    fun getFilter(filterId: Int, trainingType: Int): TrainingFilterEntity?

    @Query("SELECT * FROM training_filter")
    fun getAllFilter(): List<TrainingFilterEntity>?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertFilter(trainingFilterEntity: TrainingFilterEntity)

    /**
     * Clears every saved filter of every type.
     */
    @Query("DELETE FROM training_filter")
    fun removeAllFilters()
}
