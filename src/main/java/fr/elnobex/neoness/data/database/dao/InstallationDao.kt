package fr.elnobex.neoness.data.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import fr.elnobex.neoness.data.database.scheme.InstallationEntity

@Dao
interface InstallationDao {

    /**
     * A single installation is stored; only the first row is read.
     */
    @Query("SELECT * FROM installation LIMIT 1")
    fun getInstallation(): InstallationEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertInstallation(installation: InstallationEntity)

    @Query("SELECT COUNT(id) FROM installation")
    fun getCount(): Int

    /**
     * Reads the id of that same first row, but the return type is a non-null String.
     */
    @Query("SELECT id FROM installation")
    fun getInstallationId(): String
}
