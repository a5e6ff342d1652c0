/*
 * Reads and writes the offline exercise tables through Room and assembles app models from rows
 * spread over several per-exercise tables. Abstract members are Room queries and inserts. The
 * concrete helpers at the end run one main query, then issue extra lookups for each returned
 * exercise (body zones, sports, repetitions, variants and so on) and hand the results to
 * conversion methods on the entity. Filter search builds its SQL at runtime but binds every filter
 * value as a parameter. All inserts replace rows on conflict, so writing the same data again
 * overwrites it.
 */
package fr.elnobex.neoness.data.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RawQuery
import androidx.room.Transaction
import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.sqlite.db.SupportSQLiteQuery
import com.google.gson.JsonObject
import fr.elnobex.neoness.data.database.scheme.OfflineExerciseBodyZoneEntity
import fr.elnobex.neoness.data.database.scheme.OfflineExerciseCoachEntity
import fr.elnobex.neoness.data.database.scheme.OfflineExerciseEntity
import fr.elnobex.neoness.data.database.scheme.OfflineExerciseGoalEntity
import fr.elnobex.neoness.data.database.scheme.OfflineExerciseLevelEntity
import fr.elnobex.neoness.data.database.scheme.OfflineExerciseMachineEntity
import fr.elnobex.neoness.data.database.scheme.OfflineExerciseRepetitionEntity
import fr.elnobex.neoness.data.database.scheme.OfflineExerciseSportEntity
import fr.elnobex.neoness.data.model.Exercise
import fr.elnobex.neoness.data.model.MinimalExercise
import fr.elnobex.neoness.data.model.MinimalMachine
import fr.elnobex.neoness.data.model.SuggestedExercise
import fr.elnobex.neoness.data.model.TrainingExercise

/**
 * Room generates the bodies of the abstract members; the concrete methods below only combine those
 * generated calls and add no SQL of their own, except the raw filter query.
 */
@Dao
abstract class ExerciseDao {

    @Query("SELECT * FROM offline_exercise_machine")
    abstract fun getExerciseMachines(): List<OfflineExerciseMachineEntity>

    /**
     * The argument is matched against offline_machine.machine_id, not the exercise id. The query
     * returns only public exercises linked to that machine through offline_exercise_machine.
     */
    @Transaction
    @Query(
        "SELECT offline_exercise.* FROM offline_exercise " +
                "INNER JOIN offline_exercise_machine ON offline_exercise.exercise_id=offline_exercise_machine.exercise_id " +
                "INNER JOIN offline_machine ON offline_exercise_machine.machine_id=offline_machine.machine_id " +
                "WHERE offline_machine.machine_id=:exerciseId AND offline_exercise.exercise_is_public=1"
    )
    abstract fun getExerciseByMachineId(exerciseId: Int): List<OfflineExerciseEntity>

    /**
     * Room runs whatever query is passed in, so the caller must select offline_exercise columns
     * for the rows to map to OfflineExerciseEntity; getExercisesByFilter is the caller that builds
     * that query.
     */
    @RawQuery
    abstract fun getExercisesWithFilter(query: SupportSQLiteQuery): List<OfflineExerciseEntity>

    @Transaction
    @Query("SELECT * FROM offline_exercise WHERE exercise_id=:exerciseId")
    abstract fun getExercise(exerciseId: Int): OfflineExerciseEntity

    @Transaction
    @Query("SELECT * FROM offline_exercise_goal WHERE exercise_id=:exerciseId")
    abstract fun getExerciseGoals(exerciseId: Int): List<OfflineExerciseGoalEntity>

    @Transaction
    @Query("SELECT * FROM offline_exercise_body_zone WHERE exercise_id=:exerciseId")
    abstract fun getExerciseBodyZones(exerciseId: Int): List<OfflineExerciseBodyZoneEntity>

    @Transaction
    @Query("SELECT * FROM offline_exercise_coach WHERE exercise_id=:exerciseId")
    abstract fun getExerciseCoach(exerciseId: Int): OfflineExerciseCoachEntity

    @Transaction
    @Query("SELECT * FROM offline_exercise_level WHERE exercise_id=:exerciseId")
    abstract fun getExerciseLevel(exerciseId: Int): OfflineExerciseLevelEntity

    /**
     * A repetition row is keyed by exercise, step and training together, so one exercise can carry
     * different repetitions in each step of each training.
     */
    @Transaction
    @Query("SELECT * FROM offline_exercise_repetition WHERE exercise_id=:exerciseId AND step_id=:stepId AND training_id=:trainingId")
    abstract fun getExerciseRepetition(exerciseId: Int, stepId: Int, trainingId: Int): OfflineExerciseRepetitionEntity

    @Transaction
    @Query("SELECT * FROM offline_exercise_machine WHERE exercise_id=:exerciseId")
    abstract fun getExerciseMachine(exerciseId: Int): List<OfflineExerciseMachineEntity>

    @Transaction
    @Query("SELECT * FROM offline_exercise_sport WHERE exercise_id=:exerciseId")
    abstract fun getExerciseSport(exerciseId: Int): OfflineExerciseSportEntity

    /**
     * Exercises belonging to one step of one training, resolved through the
     * offline_exercise_training_step link table.
     */
    @Transaction
    @Query(
        "SELECT offline_exercise.* FROM offline_exercise " +
                "INNER JOIN offline_exercise_training_step ON offline_exercise.exercise_id=offline_exercise_training_step.exercise_id " +
                "WHERE offline_exercise_training_step.training_id=:trainingId AND offline_exercise_training_step.step_id=:stepId"
    )
    abstract fun getExerciseTrainingStep(trainingId: Int, stepId: Int): List<OfflineExerciseEntity>

    /**
     * REPLACE deletes a conflicting row and inserts the new one, so re-syncing the same ids
     * overwrites the stored values instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    @Transaction
    abstract suspend fun insertExercise(exercises: Array<OfflineExerciseEntity>)

    @Transaction
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertExerciseGoal(exerciseGoals: Array<OfflineExerciseGoalEntity>)

    @Transaction
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertExerciseBodyZone(exerciseBodyZones: Array<OfflineExerciseBodyZoneEntity>)

    @Transaction
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertExerciseCoach(coaches: Array<OfflineExerciseCoachEntity>)

    @Transaction
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertExerciseLevel(levels: Array<OfflineExerciseLevelEntity>)

    @Transaction
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertExerciseRepetition(exercises: Array<OfflineExerciseRepetitionEntity>)

    /**
     * Room returns one row id per inserted element, in the same order as the input array.
     */
    @Transaction
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertExerciseMachine(exercises: Array<OfflineExerciseMachineEntity>): List<Long>

    @Transaction
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertExerciseSport(sports: Array<OfflineExerciseSportEntity>)

    /**
     * The flag is stored as an integer; getExercisesByFilter treats 1 as favorite when
     * fromFavorite is set.
     */
    @Query("UPDATE offline_exercise SET exercise_is_favorite=:isFavorite WHERE exercise_id = :exerciseId")
    abstract suspend fun updateFavorite(isFavorite: Int, exerciseId: Int)

    /**
     * This runs one query for the machine's exercises plus two more for each exercise. The same
     * minimalMachine is attached to every result.
     */
    fun getExerciseOfMachine(exerciseId: Int, minimalMachine: MinimalMachine): List<SuggestedExercise> {
        val exercises = getExerciseByMachineId(exerciseId)
        return exercises.map {
            val bodyZone = getExerciseBodyZones(it.id)
            val sports = getExerciseSport(it.id)
            it.convertToExerciseModel(bodyZone, sports, minimalMachine)
        }
    }

    /**
     * The exercise queries here are not suspending; only the insert and update calls in this DAO
     * are. stepId and trainingId are reused to find each exercise's repetition for this exact
     * step.
     */
    suspend fun getExerciseTrainingStepById(trainingId: Int, stepId: Int, variantDao: VariantDao): List<TrainingExercise> {
        val exercises = getExerciseTrainingStep(trainingId, stepId)
        return exercises.map {
            val exerciseBodyZone = getExerciseBodyZones(it.id)
            val exerciseRepetition = getExerciseRepetition(it.id, stepId, trainingId)
            // A null variant list becomes empty, so an exercise without variants still converts,
            // with an empty variants list.
            val variants = variantDao.getVariantsByExercise(it.id).orEmpty().map { v ->
                val variantBodyZone = variantDao.getVariantBodyZone(v.id)
                v.convertToVariantModel(variantBodyZone)
            }
            it.convertToStepExerciseModel(exerciseBodyZone, exerciseRepetition, variants)
        }
    }

    // Builds the filter query; each non-empty filter list adds an EXISTS condition, values are bound as parameters
    fun getExercisesByFilter(jsonObject: JsonObject?, fromFavorite: Boolean): List<MinimalExercise> {
        // Used unchanged when jsonObject is null or every filter list is absent or empty, which
        // lists all public exercises.
        var where = " WHERE exercise_is_public=1"
        // Each value is appended here while its "?" placeholder is generated. Filters are built
        // and later joined in the same fixed order, so argument positions always match the
        // placeholders.
        val args = mutableListOf<Any>()
        jsonObject?.let { json ->
            var goals = ""
            var bodyZones = ""
            var sports = ""
            var levels = ""
            var machines = ""
            var clubs = ""
            // A filter contributes only when its key exists, is not JSON null and holds at least
            // one element; an empty array is treated like no filter.
            if (json.has("goals") && !json.get("goals").isJsonNull && json.getAsJsonArray("goals").size() > 0) {
                val params = json.getAsJsonArray("goals")
                // joinToString emits one "?" per element and records the element's string value.
                // For goals [3,5] this gives IN(?,?) and adds "3" and "5" to args.
                goals = "(EXISTS(SELECT * FROM offline_goal INNER JOIN offline_exercise_goal ON offline_goal.goal_id = offline_exercise_goal.id WHERE offline_exercise.exercise_id = offline_exercise_goal.exercise_id AND offline_goal.goal_id IN(${params.joinToString(",") { param -> args.add(param.asString); "?" } })))"
            }
            if (json.has("body_zones") && !json.get("body_zones").isJsonNull && json.getAsJsonArray("body_zones").size() > 0) {
                val params = json.getAsJsonArray("body_zones")
                bodyZones = "(EXISTS(SELECT * FROM offline_body_zone INNER JOIN offline_exercise_body_zone ON offline_body_zone.body_zone_id=offline_exercise_body_zone.body_zone_id WHERE offline_exercise.exercise_id=offline_exercise_body_zone.exercise_id AND offline_body_zone.body_zone_id IN(${params.joinToString(",") { param -> args.add(param.asString); "?" } })))"
            }
            if (json.has("sports") && !json.get("sports").isJsonNull && json.getAsJsonArray("sports").size() > 0) {
                val params = json.getAsJsonArray("sports")
                sports = "(EXISTS(SELECT * FROM offline_sport INNER JOIN offline_exercise_sport ON offline_sport.sport_id=offline_exercise_sport.id WHERE offline_exercise.exercise_id=offline_exercise_sport.exercise_id AND offline_sport.sport_id IN(${params.joinToString(",") { param -> args.add(param.asString); "?" } })) )"
            }
            if (json.has("levels") && !json.get("levels").isJsonNull && json.getAsJsonArray("levels").size() > 0) {
                val params = json.getAsJsonArray("levels")
                levels = "(EXISTS(SELECT * FROM offline_level INNER JOIN offline_exercise_level ON offline_level.level_id=offline_exercise_level.level_id WHERE offline_exercise.exercise_id=offline_exercise_level.exercise_id AND offline_level.level_id IN(${params.joinToString(",") { param -> args.add(param.asString); "?" } })))"
            }
            if (json.has("machines") && !json.get("machines").isJsonNull && json.getAsJsonArray("machines").size() > 0) {
                val params = json.getAsJsonArray("machines")
                machines = "(EXISTS(SELECT * FROM offline_machine INNER JOIN offline_exercise_machine ON offline_machine.machine_id=offline_exercise_machine.machine_id WHERE offline_exercise.exercise_id=offline_exercise_machine.exercise_id AND offline_machine.machine_id IN(${params.joinToString(",") { param -> args.add(param.asString); "?" } })))"
            }
            if (json.has("clubs") && !json.get("clubs").isJsonNull && json.getAsJsonArray("clubs").size() > 0) {
                val params = json.getAsJsonArray("clubs")
                // An exercise passes the club filter when any machine it uses belongs to one of
                // the listed clubs, or when it is linked to no machine at all, so machine-free
                // exercises are never excluded by club.
                clubs = "(EXISTS(SELECT * FROM offline_machine " +
                        "INNER JOIN offline_exercise_machine ON offline_machine.machine_id = offline_exercise_machine.machine_id " +
                        "WHERE offline_exercise.exercise_id = offline_exercise_machine.exercise_id " +
                        "AND EXISTS(SELECT * FROM offline_club " +
                        "INNER JOIN offline_machine_club ON offline_club.club_id = offline_machine_club.club_id " +
                        "WHERE offline_machine.machine_id = offline_machine_club.machine_id " +
                        "AND offline_club.club_id IN(${params.joinToString(",") { param -> args.add(param.asString); "?" } })" +
                        ")) OR (NOT EXISTS(SELECT * FROM offline_machine " +
                        "INNER JOIN offline_exercise_machine ON offline_machine.machine_id = offline_exercise_machine.machine_id " +
                        "WHERE offline_exercise.exercise_id = offline_exercise_machine.exercise_id)))"
            }
            // Conditions are collected in the same order they were built, which keeps the
            // placeholders aligned with args.
            val temporaryList = mutableListOf<String>()
            if (goals.isNotEmpty()) temporaryList.add(goals)
            if (bodyZones.isNotEmpty()) temporaryList.add(bodyZones)
            if (sports.isNotEmpty()) temporaryList.add(sports)
            if (levels.isNotEmpty()) temporaryList.add(levels)
            if (machines.isNotEmpty()) temporaryList.add(machines)
            if (clubs.isNotEmpty()) temporaryList.add(clubs)
            // Different filters are combined with AND, while ids inside one filter are
            // alternatives via IN. Example: goals [1] and levels [2,3] give WHERE (goal) AND
            // (level) AND exercise_is_public=1 with args "1","2","3".
            if (temporaryList.isNotEmpty()) {
                where = temporaryList.joinToString(separator = " AND ", prefix = " WHERE ", postfix = " AND exercise_is_public=1")
            }
        }
        // DISTINCT keeps each exercise once, and results are sorted by name. With fromFavorite
        // set, only rows whose flag is 1 remain.
        val query = "SELECT DISTINCT offline_exercise.* FROM offline_exercise${ if (fromFavorite) "$where AND exercise_is_favorite=1" else "$where" } ORDER BY exercise_name ASC"
        val exercises = getExercisesWithFilter(SimpleSQLiteQuery(query, args.toTypedArray()))
        // Each returned exercise costs two further queries, for its body zones and sport.
        return exercises.map {
            val bodyZone = getExerciseBodyZones(it.id)
            val sports = getExerciseSport(it.id)
            it.convertToMinimalExerciseModel(bodyZone, sports)
        }
    }

    /**
     * Loads one exercise and then six related lookups by its id. The arguments must stay in the
     * order convertToExerciseDetailModel expects: sport, body zones, goals, coach, machines,
     * level.
     */
    fun getExerciseFromDB(exerciseId: Int): Exercise {
        val exercise = getExercise(exerciseId)
        return exercise.convertToExerciseDetailModel(
                getExerciseSport(exercise.id),
                getExerciseBodyZones(exercise.id),
                getExerciseGoals(exercise.id),
                getExerciseCoach(exercise.id),
                getExerciseMachine(exercise.id),
                getExerciseLevel(exercise.id)
        )
    }
}
