/*
 * Pairs a machine id with a stored SportEntity and turns it into a TrainingSport, rebuilding the
 * nested category as a TrainingCategory.
 */
package fr.elnobex.neoness.data.database.scheme

import fr.elnobex.neoness.data.model.TrainingCategory
import fr.elnobex.neoness.data.model.TrainingSport

data class OfflineMachineSportEntity(
    val machineId: Int,
    val sport: SportEntity,
) : BaseEntity() {

    /**
     * Maps OfflineMachineSportEntity to TrainingSport domain model
     */
    fun convertToModel(): TrainingSport {
        // Arguments are passed by position, so their order must match the TrainingSport
        // constructor; a null category stays null rather than becoming an empty TrainingCategory,
        // and machineId is not carried over.
        return TrainingSport(
            sport.id,
            sport.name,
            sport.imageInactive,
            sport.imageActive,
            sport.category?.let { category ->
                TrainingCategory(
                    id = category.id,
                    name = category.name,
                    color = category.color,
                    colorInt = category.colorInt
                )
            },
            sport.imageInactiveId,
            sport.imageInactiveSize,
            sport.imageActiveMediaId,
            sport.imageActiveMediaSize,
        )
    }
}
