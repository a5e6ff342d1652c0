package fr.elnobex.neoness.data.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import fr.elnobex.neoness.data.database.scheme.GoalSportEntity
import fr.elnobex.neoness.data.database.scheme.OfflineClubEntity
import fr.elnobex.neoness.data.database.scheme.OfflineGoalEntity
import fr.elnobex.neoness.data.database.scheme.OfflineSportEntity
import fr.elnobex.neoness.data.database.scheme.OfflineTrainingPlaceEntity

/**
 * Reads download state for offline data.
 */
@Dao
abstract class OfflineDao {

    /**
     * Returns a row count, not a flag; 0 means no sport has been synced. Every first sync fetches
     * the sports.
     */
    @Query("SELECT COUNT(*) FROM offline_sport")
    abstract fun isDataDownloaded(): Int

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertTrainingPlaces(vararg trainingPlaces: OfflineTrainingPlaceEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertGoals(vararg goals: OfflineGoalEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertSports(vararg sports: OfflineSportEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertClubs(vararg clubs: OfflineClubEntity)

    /**
     * Every sport when query is null, else those whose name contains it (LIKE, so ASCII letters
     * match in any case).
     */
    @Query("SELECT * FROM offline_sport WHERE :query IS NULL OR name LIKE '%' || :query || '%'")
    abstract fun getSports(query: String?): List<OfflineSportEntity>

    @Query("DELETE FROM offline_goal_sport")
    abstract suspend fun deleteGoalSports()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertGoalSports(vararg goalSports: GoalSportEntity)
}
