/*
 * Links an exercise to a level whose fields are embedded in the row, and copies them field by
 * field into a ProfilingLevel.
 */
package fr.elnobex.neoness.data.database.scheme

import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import fr.elnobex.neoness.data.model.ProfilingLevel

/**
 * The composite key allows several level rows per exercise, but only one for each level. The
 * exerciseLevelId column has to come from the embedded LevelEntity.
 */
@Entity(
    tableName = "exerciseLevelLink",
    primaryKeys = ["exerciseId", "exerciseLevelId"]
)
data class OfflineExerciseLevelEntity(
    @ColumnInfo(name = "exerciseId") val exerciseId: Int,
    @Embedded val level: LevelEntity
) : BaseEntity() {

    /**
     * Drops exerciseId, since the model carries only the level's own fields.
     */
    fun convertToModel(): ProfilingLevel = ProfilingLevel(
        id = level.id,
        name = level.name,
        description = level.description,
        level = level.level,
        icon = level.icon,
        profilingName = level.profilingName,
        iconId = level.iconId,
        iconSize = level.iconSize
    )
}
