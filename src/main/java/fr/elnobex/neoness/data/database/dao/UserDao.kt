/*
 * Reads and updates the user table: getUser observes the user as LiveData and getUserEntity reads
 * it once. The update queries have no WHERE clause, so they change every stored row.
 */
package fr.elnobex.neoness.data.database.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import fr.elnobex.neoness.data.database.scheme.NeonessUser
import fr.elnobex.neoness.data.database.scheme.UserEntity

/**
 * User data access object
 */
@Dao
interface UserDao {
    @Transaction
    @Query("SELECT * FROM user")
    fun getUser(): LiveData<NeonessUser?>

    @Query("SELECT * FROM user")
    fun getUserEntity(): UserEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertUser(user: UserEntity)

    @Query("DELETE FROM user")
    fun removeAllUser()

    @Query("UPDATE user SET avatar = :pictureUrl")
    fun updateUserAvatar(pictureUrl: String)

    @Query("UPDATE user SET is_sync_enabled = :isSyncEnabled")
    fun updateSyncEnabled(isSyncEnabled: Int)

    @Query("UPDATE user SET is_notification_enabled = :isActivated")
    fun updateNotificationState(isActivated: Int)
}
