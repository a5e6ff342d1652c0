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
     * levelId may be null. In SQL "id = NULL" matches no row.
     */
    @Query("SELECT * FROM offlinelevelentity WHERE id = :levelId")
    abstract fun getLevelById(levelId: Int?): OfflineLevelEntity

    @Query("SELECT * FROM offlinelevelentity")
    abstract fun getLevels(): List<OfflineLevelEntity>

    /**
     * Substring match on value. An empty query matches every non-null value.
     */
    @Query("SELECT * FROM offlinelevelentity WHERE value LIKE '%' || :query || '%'")
    abstract fun getLevelsSearch(query: String): List<OfflineLevelEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertLevel(vararg levels: OfflineLevelEntity)

    /**
     * id is passed through unchanged, including null.
     */
    fun getLevel(id: Int?): LevelEntity {
        return getLevelById(id).convertToModel()
    }
}
