/*
 * Converts Exercise models into offline database entities: one flat row per exercise, plus
 * separate body-zone, goal, coach, sport and machine rows tied to the exercise id. Nullable links
 * give an empty list or null instead of a row.
 */
package fr.elnobex.neoness.data.model

import fr.elnobex.neoness.app.view.extension.booleanToInt
import fr.elnobex.neoness.data.database.scheme.MachineEntity
import fr.elnobex.neoness.data.database.scheme.OfflineExerciseCoachEntity
import fr.elnobex.neoness.data.database.scheme.OfflineExerciseEntity
import fr.elnobex.neoness.data.database.scheme.OfflineExerciseMachineEntity
import fr.elnobex.neoness.data.database.scheme.OfflineExerciseSportEntity

/**
 * Builds a new list with one entity per exercise, in the same order, so an empty input gives an
 * empty list; a null isBrake is stored as 0 and a missing machine as an empty name.
 */
fun List<Exercise>.toOfflineExerciseEntity() = mapTo(mutableListOf<OfflineExerciseEntity>(), {
    OfflineExerciseEntity(
            id = it.id,
            isBrake = it.isBrake?.let { it.booleanToInt() } ?: 0,
            machine = it.machine?.name ?: "",
            name = it.name,
            difficulty = it.difficulty,
            picture = it.picture,
            video = it.video,
            clubCount = it.clubCount,
            usesMachine = it.usesMachine.booleanToInt(),
            isFavorite = it.isFavorite.booleanToInt(),
            pictureId = it.pictureId,
            pictureSize = it.pictureSize,
            videoId = it.videoId,
            videoSize = it.videoSize,
            isPublic = it.isPublic.booleanToInt()
    )
})

fun Exercise.toOfflineExerciseBodyZoneEntity() = bodyZones.toOfflineExerciseBodyZoneEntity(id)

fun Exercise.toOfflineExerciseGoalsEntity() = goals.toOfflineExerciseGoalEntity(id)

/**
 * The coach is optional, so the result holds zero or one entity.
 */
fun Exercise.toOfflineExerciseCoachEntity() = mutableListOf<OfflineExerciseCoachEntity>().also { list ->
    coach?.toOfflineExerciseCoachEntity(id)?.let { list.add(it) }
}.toList()

/**
 * The sport is non-null, so this list always holds exactly one entity.
 */
fun Exercise.toOfflineExerciseSportEntity() = mutableListOf<OfflineExerciseSportEntity>().also { list ->
    list.add(sport.toOfflineExerciseSportEntity(id))
}.toList()

/**
 * Returns null when the exercise has no machine.
 */
fun Exercise.toOfflineExerciseMachineEntity() = machine?.toOfflineExerciseMachineEntity(id)

/**
 * Code and clubs count are stored as empty strings here.
 */
fun Machine.toOfflineExerciseMachineEntity(exerciseId: Int) = OfflineExerciseMachineEntity(
        machine = MachineEntity(
                id = id,
                code = "",
                name = name,
                photo = picture,
                clubsCount = "",
                photoId = pictureId,
                photoSize = pictureSize
        ),
        exerciseId = exerciseId
)
