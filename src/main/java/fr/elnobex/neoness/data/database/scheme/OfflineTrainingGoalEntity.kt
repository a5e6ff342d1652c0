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
        // This uses the same image mapping as the profiling item below, without specialities: the
        // inactive image is the main picture and imageActiveMedia fills imageActive.
        return TrainingItem(
            id = trainingGoal.id,
            name = trainingGoal.name,
            imageInactive = trainingGoal.imageInactive,
            imageActive = trainingGoal.imageActive,
            imageInactiveId = trainingGoal.imageInactiveId,
            imageInactiveSize = trainingGoal.imageInactiveSize,
            imageActiveMediaId = trainingGoal.imageActiveMediaId,
            imageActiveMediaSize = trainingGoal.imageActiveMediaSize
        )
    }

    /**
     * Method to convert Entity to Profiling model.
     */
    fun convertToProfilingModel(): ProfilingItem {
        // No specialities are stored with a goal, so this always returns an empty specialities list
        // and isSpeciality false.
        return ProfilingItem(
            id = trainingGoal.id,
            name = trainingGoal.name,
            imageInactive = trainingGoal.imageInactive,
            imageActive = trainingGoal.imageActive,
            specialities = emptyList(),
            isSpeciality = false,
            imageInactiveId = trainingGoal.imageInactiveId,
            imageInactiveSize = trainingGoal.imageInactiveSize,
            imageActiveMediaId = trainingGoal.imageActiveMediaId,
            imageActiveMediaSize = trainingGoal.imageActiveMediaSize
        )
    }
}
