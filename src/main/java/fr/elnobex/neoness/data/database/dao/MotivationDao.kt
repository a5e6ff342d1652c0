/*
 * Reads all stored user motivation rows and inserts any number at once, each new row replacing a
 * stored row that has the same key.
 */
package fr.elnobex.neoness.data.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import fr.elnobex.neoness.data.database.scheme.UserMotivationEntity

@Dao
interface MotivationDao {
    @Query("SELECT * FROM user_motivation")
    fun getUserMotivations(): List<UserMotivationEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertUserMotivation(vararg userMotivationEntity: UserMotivationEntity)
}
