/*
 * Lists the stored user sports and inserts several at once; a row whose key already exists
 * replaces the stored one.
 */
package fr.elnobex.neoness.data.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import fr.elnobex.neoness.data.database.scheme.UserSportEntity

@Dao
interface SportDao {
    @Query("SELECT * FROM user_sport")
    fun getUserSports(): List<UserSportEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertUserSport(vararg userSportEntity: UserSportEntity)
}
