/*
 * Reads every stored user training place and inserts any number at once, each new row replacing a
 * stored row with the same key.
 */
package fr.elnobex.neoness.data.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import fr.elnobex.neoness.data.database.scheme.UserTrainingPlaceEntity

@Dao
interface TrainingPlaceDao {
    @Query("SELECT * FROM user_training_place")
    fun getUserTrainingPlaces(): List<UserTrainingPlaceEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertUserTrainingPlace(vararg userTrainingPlaceEntity: UserTrainingPlaceEntity)
}
