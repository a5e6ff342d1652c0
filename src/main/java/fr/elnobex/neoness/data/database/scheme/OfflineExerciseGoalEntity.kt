package fr.elnobex.neoness.data.database.scheme

import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import fr.elnobex.neoness.data.model.ProfilingItem

/**
 * One link row per exercise and goal pair; an exercise may list many goals, each once.
 */
@Entity(
    tableName = "exerciseGoalLink",
    primaryKeys = ["exerciseId", "exerciseGoalId"]
)
data class OfflineExerciseGoalEntity(
    @ColumnInfo(name = "exerciseId") val exerciseId: Int,
    @Embedded val exerciseGoal: ProfilingGoalEntity
) : BaseEntity() {

    /**
     * Unit is always null and isSelected always false; selection is not stored in this row.
     */
    fun convertToModel(): ProfilingItem = ProfilingItem(
        id = exerciseGoal.id,
        name = exerciseGoal.name,
        imageInactive = exerciseGoal.imageInactive,
        imageActive = exerciseGoal.imageActive,
        unit = null,
        isSelected = false,
        imageInactiveId = exerciseGoal.imageInactiveId,
        imageInactiveSize = exerciseGoal.imageInactiveSize,
        imageActiveId = exerciseGoal.imageActiveMediaId,
        imageActiveSize = exerciseGoal.imageActiveMediaSize,
    )
}
