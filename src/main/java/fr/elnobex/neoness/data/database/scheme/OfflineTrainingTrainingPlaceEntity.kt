package fr.elnobex.neoness.data.database.scheme

import fr.elnobex.neoness.data.model.ProfilingItem

data class OfflineTrainingTrainingPlaceEntity(
    val trainingId: Int,
    val trainingPlace: TrainingPlaceEntity,
) : BaseEntity() {

    /**
     * subProfilingList is an empty list here, not null as in OfflineTrainingPlaceEntity, and
     * isSelected always starts false.
     */
    fun convertToProfilingModel(): ProfilingItem {
        return with(trainingPlace) {
            ProfilingItem(
                id = id,
                name = name,
                imageInactive = imageInactive,
                imageActive = imageActive,
                subProfilingList = emptyList(),
                isSelected = false,
                imageInactiveId = imageInactiveId,
                imageInactiveSize = imageInactiveSize,
                imageActiveId = imageActiveMediaId,
                imageActiveSize = imageActiveMediaSize
            )
        }
    }
}
