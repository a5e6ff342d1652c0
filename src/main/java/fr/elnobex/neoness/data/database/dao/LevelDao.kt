package fr.elnobex.neoness.data.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import fr.elnobex.neoness.data.database.scheme.LevelEntity
import fr.elnobex.neoness.data.database.scheme.OfflineLevelEntity

@Dao
abstract class LevelDao {

    /**
     * levelId may be null. In SQL "level_id = NULL" matches no row, and no row gives null.
     */
    @Query("SELECT * FROM offline_level WHERE level_id = :levelId")
    abstract fun getLevelById(levelId: Int?): OfflineLevelEntity?

    @Query("SELECT * FROM offline_level")
    abstract fun getLevels(): List<OfflineLevelEntity>

    /**
     * Substring match on name. An empty query matches every row.
     */
    @Query("SELECT * FROM offline_level WHERE name LIKE '%' || :query || '%'")
    abstract fun getLevelsSearch(query: String): List<OfflineLevelEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertLevel(vararg levels: OfflineLevelEntity)

    /**
     * id is passed through unchanged, including null. No matching row gives null.
     */
    fun getLevel(id: Int?): LevelEntity? {
        return getLevelById(id)?.convertToModel()
    }
}
