package fr.elnobex.neoness.data.database.scheme

import fr.elnobex.neoness.data.model.ProfilingItem
import fr.elnobex.neoness.data.model.TrainingItem

/**
 * Offline training goal entity
 */
data class OfflineTrainingGoalEntity(
    /**
     * trainingId
     */
    val trainingId: Int,
    /**
     * trainingGoal
     */
    val trainingGoal: ProfilingGoalEntity
) : BaseEntity() {
    /**
     * Method to convert Entity to Model
     */
    fun convertToModel(): TrainingItem {
        // This uses the same image mapping as the profiling item below, without hints: the
        // inactive image is the main picture and imageActiveMedia fills imageActive.
        return TrainingItem(
            id = trainingGoal.id,
            name = trainingGoal.name,
            picture = trainingGoal.imageInactive,
            pictureActive = trainingGoal.imageActive,
            imageId = trainingGoal.imageInactiveId,
            imageSize = trainingGoal.imageInactiveSize,
            imageActiveId = trainingGoal.imageActiveMediaId,
            imageActiveSize = trainingGoal.imageActiveMediaSize
        )
    }

    /**
     * Method to convert Entity to Profiling model.
     */
    fun convertToProfilingModel(): ProfilingItem {
        // No hints are stored with a goal, so this always returns an empty hint list and hasHint
        // false.
        return ProfilingItem(
            id = trainingGoal.id,
            name = trainingGoal.name,
            picture = trainingGoal.imageInactive,
            pictureActive = trainingGoal.imageActive,
            hints = emptyList(),
            hasHint = false,
            imageId = trainingGoal.imageInactiveId,
            imageSize = trainingGoal.imageInactiveSize,
            imageActiveId = trainingGoal.imageActiveMediaId,
            imageActiveSize = trainingGoal.imageActiveMediaSize
        )
    }
}
