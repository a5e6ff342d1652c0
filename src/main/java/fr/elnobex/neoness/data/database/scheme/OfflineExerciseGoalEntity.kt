/*
 * Links an exercise to one goal, with the goal's fields embedded in the same row. It converts that
 * row to the ProfilingItem model used for goals.
 */
package fr.elnobex.neoness.data.database.scheme

import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import fr.elnobex.neoness.data.model.ProfilingItem

/**
 * Room requires exerciseGoalId to be a column, and among the shown fields it can only come from
 * the embedded ProfilingGoalEntity. The composite key stops the same goal from being linked twice
 * to one exercise.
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
     * Specialities are always null and isSpeciality always false; neither is stored in this row.
     */
    fun convertToModel(): ProfilingItem = ProfilingItem(
        id = exerciseGoal.id,
        name = exerciseGoal.name,
        imageInactive = exerciseGoal.imageInactive,
        imageActive = exerciseGoal.imageActive,
        specialities = null,
        isSpeciality = false,
        imageInactiveId = exerciseGoal.imageInactiveId,
        imageInactiveSize = exerciseGoal.imageInactiveSize,
        imageActiveMediaId = exerciseGoal.imageActiveMediaId,
        imageActiveMediaSize = exerciseGoal.imageActiveMediaSize,
    )
}
