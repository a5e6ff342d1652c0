@file:JvmName("ProfilingLevelKt")

package fr.elnobex.neoness.data.model

import fr.elnobex.neoness.data.database.scheme.LevelEntity
import fr.elnobex.neoness.data.database.scheme.OfflineLevelEntity
import fr.elnobex.neoness.data.database.scheme.OfflineMachineLevelEntity

/**
 * Converts a list of ProfilingLevel into a list of OfflineLevelEntity.
 *
 * @return List of OfflineLevelEntity.
 */
fun List<ProfilingLevel>.toOfflineLevelEntity(): List<OfflineLevelEntity> {
    val ret = ArrayList<OfflineLevelEntity>()
    forEach {
        // Only description is turned from null to "". Icon, profilingName, iconId and iconSize
        // keep their nulls, and the list order is preserved.
        ret.add(
            OfflineLevelEntity(
                it.id,
                it.name,
                it.description ?: "",
                it.level,
                it.icon,
                it.profilingName,
                it.iconId,
                it.iconSize
            )
        )
    }
    return ret
}

/**
 * Converts a ProfilingLevel into an OfflineMachineLevelEntity.
 *
 * @param machineId The machine ID as Int.
 *
 * @return OfflineMachineLevelEntity.
 */
fun ProfilingLevel.toOfflineMachineLevelEntity(machineId: Int): OfflineMachineLevelEntity {
    // Null handling here matches toOfflineLevelEntity: description falls back to "" and the other
    // optional fields pass through unchanged.
    return OfflineMachineLevelEntity(
        machineId,
        LevelEntity(id, name, description ?: "", level, icon, profilingName, iconId, iconSize)
    )
}
