/*
 * Stores UserClubEntity rows in user_club and reads them all back.
 */
package fr.elnobex.neoness.data.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import fr.elnobex.neoness.data.database.scheme.UserClubEntity

@Dao
interface ClubDao {

    /**
     * A row with the same primary key as an inserted club is replaced, not duplicated.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertUserClub(vararg userClubEntity: UserClubEntity)

    @Query("SELECT * FROM user_club")
    fun getUserClubs(): List<UserClubEntity>
}
