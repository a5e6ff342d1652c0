package fr.elnobex.neoness.data.model

import fr.elnobex.neoness.app.view.extension.booleanToInt
import fr.elnobex.neoness.data.database.scheme.MachineEntity
import fr.elnobex.neoness.data.database.scheme.OfflineExerciseBodyZoneEntity
import fr.elnobex.neoness.data.database.scheme.OfflineExerciseRepetitionEntity
import fr.elnobex.neoness.data.database.scheme.OfflineExerciseVariantBodyZoneEntity
import fr.elnobex.neoness.data.database.scheme.OfflineExerciseVariantsEntity
import fr.elnobex.neoness.data.database.scheme.OfflineStepEntity
import fr.elnobex.neoness.data.database.scheme.OfflineStepExerciseEntity
import fr.elnobex.neoness.data.database.scheme.OfflineTrainingEntity
import fr.elnobex.neoness.data.database.scheme.OfflineTrainingGoalEntity
import fr.elnobex.neoness.data.database.scheme.OfflineTrainingMachineEntity
import fr.elnobex.neoness.data.database.scheme.OfflineVariantEntity
import fr.elnobex.neoness.data.database.scheme.ProfilingGoalEntity
import fr.elnobex.neoness.data.database.scheme.TrainingRepetitionEntity

/**
 * The result always has exactly one element, built from the exercise's single repetition.
 */
fun TrainingExercise.toOfflineExerciseRepetitionEntity(
    trainingId: Int,
    stepId: Int
): List<OfflineExerciseRepetitionEntity> {
    val list = mutableListOf<OfflineExerciseRepetitionEntity>()
    list.add(repetition.toOfflineRepetitionEntity(trainingId, stepId, id))
    return list.toList()
}

fun TrainingRepetition.toOfflineRepetitionEntity(
    trainingId: Int,
    stepId: Int,
    exerciseId: Int
): OfflineExerciseRepetitionEntity {
    return OfflineExerciseRepetitionEntity(
        exerciseId,
        stepId,
        trainingId,
        TrainingRepetitionEntity(unit, count, specificity)
    )
}

/**
 * Boolean flags are stored as 1 or 0.
 */
fun List<Training>.toOfflineTrainingEntity(): List<OfflineTrainingEntity> =
    map {
        OfflineTrainingEntity(
            it.id,
            it.name,
            it.difficulty,
            it.duration,
            it.picture,
            it.speciality,
            if (it.isUsingMachine) 1 else 0,
            if (it.isFavorite) 1 else 0,
            it.pictureId,
            it.pictureSize,
            it.level
        )
    }

/**
 * Null image URLs become empty strings, while media ids and sizes stay nullable. Every goal is
 * tied to the same trainingId.
 */
fun List<TrainingItem>.toOfflineTrainingGoalEntity(trainingId: Int): List<OfflineTrainingGoalEntity> =
    map {
        OfflineTrainingGoalEntity(
            trainingId = trainingId,
            profilingGoal = ProfilingGoalEntity(
                it.id,
                it.name,
                it.imageInactive ?: "",
                it.imageActive ?: "",
                it.imageInactiveId, it.imageInactiveSize,
                it.imageActiveMediaId, it.imageActiveMediaSize
            )
        )
    }

/**
 * Only id, name, picture and picture media fields are carried over. The two other string slots get
 * empty strings.
 */
fun List<Machine>.toOfflineTrainingMachineEntity(trainingId: Int): List<OfflineTrainingMachineEntity> =
    map {
        OfflineTrainingMachineEntity(
            trainingId = trainingId,
            machine = MachineEntity(
                it.id,
                "",
                it.name,
                it.picture,
                "",
                it.pictureId,
                it.pictureSize
            )
        )
    }

/**
 * Step type is stored as the enum constant name, so renaming a StepType constant changes the
 * stored text. A null duration is stored as 0.
 */
fun List<TrainingStep>.toOfflineTrainingStepEntity(): List<OfflineStepEntity> =
    map {
        OfflineStepEntity(it.id,
            it.name,
            it.mainGoal,
            when (it.type) {
                StepType.Exercises -> StepType.Exercises.name
                StepType.Rest -> StepType.Rest.name
            },
            it.duration ?: 0
        )
    }


/**
 * Single-step form of the list mapping above. A new StepType needs a branch in both.
 */
fun TrainingStep.toOfflineTrainingStepEntity(): OfflineStepEntity {
    return OfflineStepEntity(
        id,
        name,
        mainGoal,
        when (type) {
            StepType.Exercises -> StepType.Exercises.name
            StepType.Rest -> StepType.Rest.name
        },
        duration ?: 0
    )
}

fun TrainingExercise.toOfflineStepExerciseEntity(
    trainingId: Int,
    stepId: Int
): OfflineStepExerciseEntity {
    return OfflineStepExerciseEntity(stepId, id, trainingId)
}

fun List<TrainingExercise>.toOfflineStepExerciseEntity(
    trainingId: Int,
    stepId: Int
): List<OfflineStepExerciseEntity> {
    // The entity takes stepId first and trainingId last, unlike this function's parameter order.
    return map { OfflineStepExerciseEntity(stepId, it.id, trainingId) }
}


fun TrainingExercise.toOfflineExerciseBodyZoneEntity(): List<OfflineExerciseBodyZoneEntity> {
    val list = mutableListOf<OfflineExerciseBodyZoneEntity>()
    list.addAll(
        bodyZones.toOfflineExerciseBodyZoneEntity(id)
    )
    return list.toList()
}

/**
 * The exercise is stored as its own variant, with 0 in the second slot and isBrake as an int. The
 * result always has one element.
 */
fun TrainingExercise.toOfflineVariantEntity(): List<OfflineVariantEntity> {
    val list = mutableListOf<OfflineVariantEntity>()
    list.add(
        OfflineVariantEntity(
            id,
            0,
            isBrake.booleanToInt(),
            picture,
            video,
            name,
            machine,
            pictureId,
            pictureSize,
            videoId,
            videoSize,
            TrainingRepetitionEntity(
                repetition.unit,
                repetition.count,
                repetition.specificity
            )
        )
    )
    return list
}

fun TrainingExercise.toOfflineExerciseVariantEntity(exerciseId: Int): OfflineExerciseVariantsEntity {
    return OfflineExerciseVariantsEntity(exerciseId, id)
}

fun TrainingExercise.toOfflineExerciseVariantBodyZoneEntity(): List<OfflineExerciseVariantBodyZoneEntity> {
    val list = mutableListOf<OfflineExerciseVariantBodyZoneEntity>()
    list.addAll(
        bodyZones.toOfflineExerciseVariantBodyZoneEntity(id)
    )
    return list.toList()
}

/**
 * Body zones from all exercises are flattened into one list, each tagged with its owning exercise
 * id. An empty list gives an empty result.
 */
fun List<TrainingExercise>.toOfflineExerciseBodyZoneEntity(): List<OfflineExerciseBodyZoneEntity> {
    val list = mutableListOf<OfflineExerciseBodyZoneEntity>()
    forEach {
        list.addAll(
            it.bodyZones.toOfflineExerciseBodyZoneEntity(it.id)
        )
    }
    return list.toList()
}
