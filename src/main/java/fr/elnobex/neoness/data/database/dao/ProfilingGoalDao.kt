/*
 * Reads every stored user profiling goal and inserts any number at once, each new row replacing a
 * stored row that has the same key.
 */
package fr.elnobex.neoness.data.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import fr.elnobex.neoness.data.database.scheme.UserProfilingGoalEntity

@Dao
interface ProfilingGoalDao {
    @Query("SELECT * FROM user_profiling_goal")
    fun getUserProfilingGoals(): List<UserProfilingGoalEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertProfilingGoal(vararg userProfilingGoalEntity: UserProfilingGoalEntity)
}
