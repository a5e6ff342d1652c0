package fr.elnobex.neoness.data.database.scheme

import fr.elnobex.neoness.data.model.BodyZone
import fr.elnobex.neoness.data.model.ProfilingItem

/**
 * Offline training body zone entity.
 */
data class OfflineTrainingBodyZoneEntity(
    val trainingId: Int,
    val trainingBodyZone: BodyZoneEntity
) : BaseEntity() {
    /**
     * Method to convert Entity to Model
     */
    fun convertToModel(): BodyZone {
        // The inactive image fills the main picture fields. The entity's imageActiveMedia fields
        // feed the model's imageActive fields, so renaming either side must keep this pairing.
        return BodyZone(
            id = trainingBodyZone.id,
            name = trainingBodyZone.name,
            imageInactive = trainingBodyZone.imageInactive,
            imageActive = trainingBodyZone.imageActive,
            imageInactiveId = trainingBodyZone.imageInactiveId,
            imageInactiveSize = trainingBodyZone.imageInactiveSize,
            imageActiveId = trainingBodyZone.imageActiveMediaId,
            imageActiveSize = trainingBodyZone.imageActiveMediaSize
        )
    }

    /**
     * Method to convert Entity to Profiling Model
     */
    fun convertToProfilingModel(): ProfilingItem {
        // No hints are stored with a body zone, so the profiling item always gets an empty hint
        // list and hasHint false.
        return ProfilingItem(
            id = trainingBodyZone.id,
            name = trainingBodyZone.name,
            picture = trainingBodyZone.imageInactive,
            pictureActive = trainingBodyZone.imageActive,
            hints = emptyList(),
            hasHint = false,
            imageId = trainingBodyZone.imageInactiveId,
            imageSize = trainingBodyZone.imageInactiveSize,
            imageActiveId = trainingBodyZone.imageActiveMediaId,
            imageActiveSize = trainingBodyZone.imageActiveMediaSize
        )
    }
}
