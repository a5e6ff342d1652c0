package fr.elnobex.neoness.data.model

import fr.elnobex.neoness.data.database.scheme.OfflineDurationEntity

/**
 * Copies each item in order. Null image URLs become empty strings, while ids and sizes pass
 * through unchanged.
 */
fun List<DurationRemote>.toOfflineDurationRemoteEntity(): List<OfflineDurationEntity> = map {
    OfflineDurationEntity(
        it.id,
        it.name,
        it.imageInactive ?: "",
        it.imageActive ?: "",
        it.imageInactiveId,
        it.imageInactiveSize,
        it.imageActiveMediaId,
        it.imageActiveMediaSize,
        it.min, it.max
    )
}
