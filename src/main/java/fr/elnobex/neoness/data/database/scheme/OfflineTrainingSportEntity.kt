/*
 * Pairs a training id with a sport and turns that sport into a TrainingSport, copying its images,
 * media ids and optional category. The training id is not used in the conversion.
 */
package fr.elnobex.neoness.data.database.scheme

import fr.elnobex.neoness.data.model.TrainingCategory
import fr.elnobex.neoness.data.model.TrainingSport

data class OfflineTrainingSportEntity(
    val trainingId: Int,
    val sport: SportEntity
) : BaseEntity() {

    fun convertToModel(): TrainingSport {
        // Inside with(sport), bare names such as id, name and category read the sport's fields,
        // not this entity's.
        return with(sport) {
            TrainingSport(
                id = id,
                name = name,
                imageInactive = imageInactive,
                imageActive = imageActive,
                category = category?.let {
                    TrainingCategory(
                        id = it.id,
                        name = it.name,
                        color = it.color,
                        colorInt = it.colorInt
                    )
                },
                imageInactiveId = imageInactiveId,
                imageInactiveSize = imageInactiveSize,
                imageActiveMediaId = imageActiveMediaId,
                imageActiveMediaSize = imageActiveMediaSize
            )
        }
    }
}
