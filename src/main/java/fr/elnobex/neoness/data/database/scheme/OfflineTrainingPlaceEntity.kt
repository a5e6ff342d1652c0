/*
 * Holds a training place read for offline use, with nullable image paths and media ids, and
 * converts it either to a ProfilingItem or to a TrainingPlaceEntity. Both conversions copy the
 * fields by name. They differ only in how null images and specialities are handled.
 */
package fr.elnobex.neoness.data.database.scheme

import fr.elnobex.neoness.data.model.ProfilingItem

data class OfflineTrainingPlaceEntity(
    val id: Int,
    val name: String,
    val imageInactive: String?,
    val imageActive: String?,
    val imageInactiveId: Int? = null,
    val imageInactiveSize: Int? = null,
    val imageActiveMediaId: Int? = null,
    val imageActiveMediaSize: Int? = null
) {

    /**
     * isSpeciality is always false. specialities is null here, while
     * OfflineTrainingTrainingPlaceEntity passes an empty list, so callers can see either.
     */
    fun convertToModel(): ProfilingItem {
        return ProfilingItem(
            id = id,
            name = name,
            imageInactive = imageInactive,
            imageActive = imageActive,
            specialities = null,
            isSpeciality = false,
            imageInactiveId = imageInactiveId,
            imageInactiveSize = imageInactiveSize,
            imageActiveMediaId = imageActiveMediaId,
            imageActiveMediaSize = imageActiveMediaSize
        )
    }

    /**
     * Null image paths become empty strings here through orEmpty, so the result never holds null
     * for them. The four media id and size fields still pass through as nullable.
     */
    fun convertToEntityModel(): TrainingPlaceEntity {
        return TrainingPlaceEntity(
            id = id,
            name = name,
            imageInactive = imageInactive.orEmpty(),
            imageActive = imageActive.orEmpty(),
            imageInactiveId = imageInactiveId,
            imageInactiveSize = imageInactiveSize,
            imageActiveMediaId = imageActiveMediaId,
            imageActiveMediaSize = imageActiveMediaSize
        )
    }
}
