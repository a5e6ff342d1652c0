/*
 * Stores one exercise row in the offline_exercise table and turns it into one of four domain
 * models: the minimal list item, the suggested exercise, the training step and the full detail.
 * The entity never reads related data itself. Each converter takes the already loaded link rows
 * (body zones, sport, repetition, goals, coach, machines, level) from its caller and converts each
 * through that row's own converter. Flag columns are stored as Int and passed through toBoolean.
 * Each converter treats nullable columns its own way.
 */
package fr.elnobex.neoness.data.database.scheme

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import fr.elnobex.neoness.app.view.extension.toBoolean
import fr.elnobex.neoness.data.model.Exercise
import fr.elnobex.neoness.data.model.MinimalExercise
import fr.elnobex.neoness.data.model.MinimalMachine
import fr.elnobex.neoness.data.model.SuggestedExercise
import fr.elnobex.neoness.data.model.TrainingExercise

/**
 * Name of the table holding the offline exercises.
 */
const val DATABASE_TABLE_NAME_EXERCISE = "offline_exercise"

/**
 * The columns isBrake, usesMachine, isFavorite and isPublic are non-null Int flags. The columns
 * machine, picture, video, difficulty and the media id and size fields may be null.
 */
@Entity(tableName = DATABASE_TABLE_NAME_EXERCISE)
data class OfflineExerciseEntity(
    @PrimaryKey val id: Int,
    @ColumnInfo(name = "is_brake") val isBrake: Int,
    @ColumnInfo(name = "machine") val machine: String?,
    @ColumnInfo(name = "name") val name: String,
    @ColumnInfo(name = "difficulty") val difficulty: Int?,
    @ColumnInfo(name = "picture") val picture: String?,
    @ColumnInfo(name = "video") val video: String?,
    @ColumnInfo(name = "club_count") val clubCount: String?,
    @ColumnInfo(name = "uses_machine") val usesMachine: Int,
    @ColumnInfo(name = "is_favorite") val isFavorite: Int,
    @ColumnInfo(name = "picture_id") val pictureId: Int?,
    @ColumnInfo(name = "picture_size") val pictureSize: Int?,
    @ColumnInfo(name = "video_id") val videoId: Int?,
    @ColumnInfo(name = "video_size") val videoSize: Int?,
    @ColumnInfo(name = "is_public") val isPublic: Int,
) {
    /**
     * Fills the nulls with defaults, so a row with a null picture, difficulty and machine gives
     * "", 1 and "". The sport goes through convertToTrainingModel, while convertToExerciseModel
     * uses convertToModel instead.
     */
    fun convertToMinimalExerciseModel(
        exerciseBodyZones: List<OfflineExerciseBodyZoneEntity>,
        exerciseSport: OfflineExerciseSportEntity,
    ): MinimalExercise = MinimalExercise(
        id = id,
        picture = picture ?: "",
        name = name,
        difficulty = difficulty ?: 1,
        machine = machine ?: "",
        sport = exerciseSport.convertToTrainingModel(),
        bodyZones = exerciseBodyZones.map { it.convertToModel() },
        isFavorite = this.isFavorite.toBoolean(),
        pictureId = pictureId,
        pictureSize = pictureSize,
        videoId = videoId,
        videoSize = videoSize
    )

    /**
     * The stored machine string is ignored here and replaced by the MinimalMachine the caller
     * supplies. Unlike in the minimal and detail converters, difficulty keeps its null.
     */
    fun convertToExerciseModel(
        exerciseBodyZones: List<OfflineExerciseBodyZoneEntity>,
        exerciseSport: OfflineExerciseSportEntity,
        minimalMachine: MinimalMachine
    ): SuggestedExercise = SuggestedExercise(
        id = id,
        name = name,
        sport = exerciseSport.convertToModel(),
        difficulty = difficulty,
        bodyZones = exerciseBodyZones.map { it.convertToModel() },
        picture = picture ?: "",
        machine = minimalMachine,
        isFavorite = this.isFavorite.toBoolean(),
        pictureId = pictureId,
        pictureSize = pictureSize,
        videoId = videoId,
        videoSize = videoSize
    )

    /**
     * Picture, video and machine are copied as they are, nulls included, with no defaults. The
     * last three arguments are passed by position after the named variants, with the fixed values
     * 0, 0 and -1.
     */
    fun convertToStepExerciseModel(
        exerciseBodyZones: List<OfflineExerciseBodyZoneEntity>,
        exerciseRepetition: OfflineExerciseRepetitionEntity,
        variants: List<TrainingExercise>
    ): TrainingExercise = TrainingExercise(
        id = this.id,
        isBrake = this.isBrake.toBoolean(),
        name = this.name,
        picture = this.picture,
        video = this.video,
        machine = this.machine,
        repetition = exerciseRepetition.convertToModel(),
        bodyZones = exerciseBodyZones.map { it.convertToModel() },
        pictureId = this.pictureId,
        pictureSize = this.pictureSize,
        videoId = this.videoId,
        videoSize = this.videoSize,
        variants = variants,
        0,
        0,
        -1
    )

    /**
     * Defaults a null difficulty to 1 and a null picture or video to "". The club list is always
     * empty, while clubCount is copied from the row. The positional null after coach fills the
     * constructor parameter that follows it.
     */
    fun convertToExerciseDetailModel(
        exerciseSport: OfflineExerciseSportEntity,
        exerciseBodyZones: List<OfflineExerciseBodyZoneEntity>,
        exerciseGoals: List<OfflineExerciseGoalEntity>,
        exerciseCoach: OfflineExerciseCoachEntity,
        exerciseMachine: List<OfflineExerciseMachineEntity>,
        exerciseLevel: OfflineExerciseLevelEntity
    ): Exercise = Exercise(
        id = this.id,
        isBrake = this.isBrake.toBoolean(),
        name = this.name,
        sport = exerciseSport.convertToTrainingModel(),
        difficulty = this.difficulty ?: 1,
        picture = this.picture ?: "",
        video = this.video ?: "",
        usesMachine = this.usesMachine.toBoolean(),
        bodyZones = exerciseBodyZones.map { it.convertToModel() },
        goals = exerciseGoals.map { it.convertToModel() },
        coach = exerciseCoach.convertToModel(),
        null,
        club = emptyList(),
        clubCount = this.clubCount,
        pictureId = this.pictureId,
        pictureSize = this.pictureSize,
        videoId = this.videoId,
        videoSize = this.videoSize,
        isFavorite = this.isFavorite.toBoolean(),
        level = exerciseLevel.convertToModel(),
        isPublic = this.isPublic.toBoolean(),
        machines = exerciseMachine.map { it.convertToMachinesModel() },
    )
}
