/*
 * Converts lists of BodyZone API models into Room-style offline entities. One mapper builds
 * standalone zone rows, and four mappers pair each zone with an owner id: a machine, exercise,
 * exercise variant or training. Every mapper copies the fields one to one, except that a null
 * image path becomes an empty string. Each keeps the list order and size, so an empty list gives
 * an empty list.
 */
@file:JvmName("BodyZoneKt")

package fr.elnobex.neoness.data.model

import fr.elnobex.neoness.data.database.scheme.BodyZoneEntity
import fr.elnobex.neoness.data.database.scheme.OfflineBodyZoneEntity
import fr.elnobex.neoness.data.database.scheme.OfflineExerciseBodyZoneEntity
import fr.elnobex.neoness.data.database.scheme.OfflineExerciseVariantBodyZoneEntity
import fr.elnobex.neoness.data.database.scheme.OfflineMachineBodyZoneEntity
import fr.elnobex.neoness.data.database.scheme.OfflineTrainingBodyZoneEntity

/**
 * Builds standalone offline zone rows without an owner id; the image strings are never null in the
 * result.
 */
fun List<BodyZone>.toOfflineBodyZoneEntity(): List<OfflineBodyZoneEntity> {
    return this.map {
        OfflineBodyZoneEntity(
            it.id,
            it.name,
            it.imageInactive ?: "",
            it.imageActive ?: "",
            it.imageInactiveId,
            it.imageInactiveSize,
            it.imageActiveMediaId,
            it.imageActiveMediaSize
        )
    }
}

/**
 * Every output element repeats the same machineId around a BodyZoneEntity copy of the zone, so two
 * zones for machine 7 give two rows that both carry 7.
 */
fun List<BodyZone>.toOfflineMachineBodyZoneEntity(machineId: Int): List<OfflineMachineBodyZoneEntity> {
    return this.map {
        OfflineMachineBodyZoneEntity(
            machineId,
            BodyZoneEntity(
                it.id,
                it.name,
                it.imageInactive ?: "",
                it.imageActive ?: "",
                it.imageInactiveId,
                it.imageInactiveSize,
                it.imageActiveMediaId,
                it.imageActiveMediaSize
            )
        )
    }
}

/**
 * Same mapping as the machine variant, keyed by exerciseId; zone fields and null-to-empty image
 * handling are identical.
 */
fun List<BodyZone>.toOfflineExerciseBodyZoneEntity(exerciseId: Int): List<OfflineExerciseBodyZoneEntity> {
    return this.map {
        OfflineExerciseBodyZoneEntity(
            exerciseId,
            BodyZoneEntity(
                it.id,
                it.name,
                it.imageInactive ?: "",
                it.imageActive ?: "",
                it.imageInactiveId,
                it.imageInactiveSize,
                it.imageActiveMediaId,
                it.imageActiveMediaSize
            )
        )
    }
}

/**
 * Pairs each zone with the given exercise variant id, converting null image paths to empty
 * strings.
 */
fun List<BodyZone>.toOfflineExerciseVariantBodyZoneEntity(variantId: Int): List<OfflineExerciseVariantBodyZoneEntity> {
    return this.map {
        OfflineExerciseVariantBodyZoneEntity(
            variantId,
            BodyZoneEntity(
                it.id,
                it.name,
                it.imageInactive ?: "",
                it.imageActive ?: "",
                it.imageInactiveId,
                it.imageInactiveSize,
                it.imageActiveMediaId,
                it.imageActiveMediaSize
            )
        )
    }
}

/**
 * Links every zone to trainingId. A zone with imageActive = null is stored with an empty active
 * image path, and its optional media ids and sizes stay null.
 */
fun List<BodyZone>.toOfflineTrainingBodyZoneEntity(trainingId: Int): List<OfflineTrainingBodyZoneEntity> {
    return this.map {
        OfflineTrainingBodyZoneEntity(
            trainingId,
            BodyZoneEntity(
                it.id,
                it.name,
                it.imageInactive ?: "",
                it.imageActive ?: "",
                it.imageInactiveId,
                it.imageInactiveSize,
                it.imageActiveMediaId,
                it.imageActiveMediaSize
            )
        )
    }
}
