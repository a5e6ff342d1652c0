/*
 * Pairs a training id with a stored training place and turns the place into a ProfilingItem. The
 * training id is not copied into the result.
 */
package fr.elnobex.neoness.data.database.scheme

import fr.elnobex.neoness.data.model.ProfilingItem

data class OfflineTrainingTrainingPlaceEntity(
    val trainingId: Int,
    val trainingPlace: TrainingPlaceEntity,
) : BaseEntity() {

    /**
     * specialities is an empty list here, not null as in OfflineTrainingPlaceEntity, and
     * isSpeciality is always false.
     */
    fun convertToProfilingModel(): ProfilingItem {
        // Inside with(trainingPlace), id, name and the image fields all come from the place, so
        // the result mirrors it field for field.
        return with(trainingPlace) {
            ProfilingItem(
                id = id,
                name = name,
                imageInactive = imageInactive,
                imageActive = imageActive,
                specialities = emptyList(),
                isSpeciality = false,
                imageInactiveId = imageInactiveId,
                imageInactiveSize = imageInactiveSize,
                imageActiveMediaId = imageActiveMediaId,
                imageActiveMediaSize = imageActiveMediaSize
            )
        }
    }
}
