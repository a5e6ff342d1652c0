package fr.elnobex.neoness.data.database.scheme

import fr.elnobex.neoness.data.model.ProfilingItem

/**
 * Keeps list order and size; the fifth and sixth arguments are always null and false here.
 */
fun List<OfflineGoalEntity>.toProfilingItems(): List<ProfilingItem> {
    return this.map {
        ProfilingItem(
            it.id,
            it.name,
            it.imageInactive,
            it.imageActive,
            null,
            false,
            it.imageInactiveId,
            it.imageInactiveSize,
            it.imageActiveMediaId,
            it.imageActiveMediaSize
        )
    }
}
