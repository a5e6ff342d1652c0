/*
 * Reads every stored user subscription option and inserts any number at once; a new row with a key
 * already stored replaces the old row.
 */
package fr.elnobex.neoness.data.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import fr.elnobex.neoness.data.database.scheme.UserSubscriptionOptionEntity

@Dao
interface SubscriptionOptionDao {
    @Query("SELECT * FROM user_subscription_option")
    fun getUserSubscriptionOptions(): List<UserSubscriptionOptionEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertUserSubscriptionOption(vararg userSubscriptionOptionEntity: UserSubscriptionOptionEntity)
}
