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
            imageActiveMediaId = trainingBodyZone.imageActiveMediaId,
            imageActiveMediaSize = trainingBodyZone.imageActiveMediaSize
        )
    }

    /**
     * Method to convert Entity to Profiling Model
     */
    fun convertToProfilingModel(): ProfilingItem {
        // No specialities are stored with a body zone, so the profiling item always gets an empty
        // specialities list and isSpeciality false.
        return ProfilingItem(
            id = trainingBodyZone.id,
            name = trainingBodyZone.name,
            imageInactive = trainingBodyZone.imageInactive,
            imageActive = trainingBodyZone.imageActive,
            specialities = emptyList(),
            isSpeciality = false,
            imageInactiveId = trainingBodyZone.imageInactiveId,
            imageInactiveSize = trainingBodyZone.imageInactiveSize,
            imageActiveMediaId = trainingBodyZone.imageActiveMediaId,
            imageActiveMediaSize = trainingBodyZone.imageActiveMediaSize
        )
    }
}
