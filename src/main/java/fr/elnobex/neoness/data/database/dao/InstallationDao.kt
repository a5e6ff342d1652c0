package fr.elnobex.neoness.data.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import fr.elnobex.neoness.data.database.scheme.InstallationEntity

@Dao
interface InstallationDao {

    /**
     * The installation is always read from the row with id 0.
     */
    @Query("SELECT * FROM installationentity WHERE id = 0")
    fun getInstallation(): InstallationEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertInstallation(installation: InstallationEntity)

    @Query("SELECT COUNT(id) FROM installationentity")
    fun getCount(): Int

    /**
     * Reads the same id-0 row, but the return type is a non-null String.
     */
    @Query("SELECT installationId FROM installationentity WHERE id = 0")
    fun getInstallationId(): String
}
