/*
 * Three extension functions copy a Coach into one of three offline entity types, each pairing a
 * parent id with an embedded CoachEntity. A null jobTitle becomes "" through orEmpty, while the
 * nullable picture ints pass through unchanged. The JvmName annotation fixes the Java-facing class
 * name as CoachKt.
 */
@file:JvmName("CoachKt")

package fr.elnobex.neoness.data.model

import fr.elnobex.neoness.data.database.scheme.CoachEntity
import fr.elnobex.neoness.data.database.scheme.OfflineExerciseCoachEntity
import fr.elnobex.neoness.data.database.scheme.OfflineMachineCoachEntity
import fr.elnobex.neoness.data.database.scheme.OfflineTrainingCoachEntity

/**
 * CoachEntity takes its arguments by position, so reordering or adding Coach fields must be
 * mirrored in all three builders.
 */
fun Coach.toOfflineMachineCoachEntity(exerciseId: Int): OfflineMachineCoachEntity {
    return OfflineMachineCoachEntity(
        exerciseId,
        CoachEntity(
            id,
            name,
            title,
            picture,
            jobTitle.orEmpty(),
            tip,
            pictureId,
            pictureSize
        )
    )
}

fun Coach.toOfflineExerciseCoachEntity(exerciseId: Int): OfflineExerciseCoachEntity {
    return OfflineExerciseCoachEntity(
        exerciseId,
        CoachEntity(
            id,
            name,
            title,
            picture,
            jobTitle.orEmpty(),
            tip,
            pictureId,
            pictureSize
        )
    )
}

fun Coach.toOfflineTrainingCoachEntity(trainingId: Int): OfflineTrainingCoachEntity {
    return OfflineTrainingCoachEntity(
        trainingId,
        CoachEntity(
            id,
            name,
            title,
            picture,
            jobTitle.orEmpty(),
            tip,
            pictureId,
            pictureSize
        )
    )
}
