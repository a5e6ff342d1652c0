/*
 * Pairs a machine id with a stored LevelEntity and maps it into a ProfilingLevel by copying each
 * level field by name.
 */
package fr.elnobex.neoness.data.database.scheme

import fr.elnobex.neoness.data.model.ProfilingLevel

data class OfflineMachineLevelEntity(
    val machineId: Int,
    val level: LevelEntity,
) : BaseEntity() {

    /**
     * Maps OfflineMachineLevelEntity to ProfilingLevel domain model
     */
    fun convertToModel(): ProfilingLevel {
        // machineId is dropped here, so the returned level no longer records which machine it came
        // from.
        return ProfilingLevel(
            id = level.id,
            name = level.name,
            description = level.description,
            level = level.level,
            icon = level.icon,
            profilingName = level.profilingName,
            iconId = level.iconId,
            iconSize = level.iconSize,
        )
    }
}
