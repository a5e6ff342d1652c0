/*
 * Pairs a machine id with a stored profiling goal and maps that goal into a ProfilingItem by
 * copying its id, name and image fields.
 */
package fr.elnobex.neoness.data.database.scheme

import fr.elnobex.neoness.data.model.ProfilingItem

data class OfflineMachineGoalEntity(
    val machineId: Int,
    val machineGoal: ProfilingGoalEntity,
) : BaseEntity() {

    /**
     * Maps OfflineMachineGoal DB to ProfilingItem domain model
     */
    fun convertToModel(): ProfilingItem {
        // The fifth and sixth arguments are fixed to null and false, and machineId is not carried
        // into the result.
        return ProfilingItem(
            machineGoal.id,
            machineGoal.name,
            machineGoal.imageInactive,
            machineGoal.imageActive,
            null,
            false,
            machineGoal.imageInactiveId,
            machineGoal.imageInactiveSize,
            machineGoal.imageActiveMediaId,
            machineGoal.imageActiveMediaSize,
        )
    }
}
