/*
 * Stores trainings offline with their link tables, steps and step exercises, plus the trainings
 * done offline that await sync. getTrainingsByFilter assembles filtered queries from the FILTERS
 * table and executes them through the raw-query getTrainingsWithFilter. getMinimalTrainings then
 * adds body zones and sport to each training. getTrainingFromDB gathers a full training and
 * converts each step with the ExerciseDao and VariantDao it is handed. Writes here use REPLACE
 * rather than IGNORE.
 */
package fr.elnobex.neoness.data.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RawQuery
import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.sqlite.db.SupportSQLiteQuery
import com.google.gson.JsonObject
import fr.elnobex.neoness.data.database.scheme.OfflineStepEntity
import fr.elnobex.neoness.data.database.scheme.OfflineStepExerciseEntity
import fr.elnobex.neoness.data.database.scheme.OfflineTrainingBodyZoneEntity
import fr.elnobex.neoness.data.database.scheme.OfflineTrainingCoachEntity
import fr.elnobex.neoness.data.database.scheme.OfflineTrainingEntity
import fr.elnobex.neoness.data.database.scheme.OfflineTrainingGoalEntity
import fr.elnobex.neoness.data.database.scheme.OfflineTrainingMachineEntity
import fr.elnobex.neoness.data.database.scheme.OfflineTrainingSportEntity
import fr.elnobex.neoness.data.database.scheme.OfflineTrainingStepEntity
import fr.elnobex.neoness.data.database.scheme.OfflineTrainingTrainingPlaceEntity
import fr.elnobex.neoness.data.database.scheme.TrainingDoneEntity
import fr.elnobex.neoness.data.model.MinimalTraining
import fr.elnobex.neoness.data.model.Training

/**
 * Offline storage for trainings, their link tables and their steps. The exercises of a step are
 * stored in offline_exercise_training_step and read through ExerciseDao.
 */
@Dao
abstract class TrainingDao {

    /**
     * Returns null when the id is not stored; getTrainingFromDB relies on this to return null.
     */
    @Query("SELECT * FROM offline_training WHERE training_id = :trainingId")
    abstract fun getTraining(trainingId: Int): OfflineTrainingEntity?

    /**
     * The query must select offline_training columns.
     */
    @RawQuery
    abstract fun getTrainingsWithFilter(query: SupportSQLiteQuery): List<OfflineTrainingEntity>

    /**
     * DISTINCT keeps one row per training even when the exercise appears in several of its steps.
     */
    @Query(
        "SELECT DISTINCT offline_training.* FROM offline_training " +
                "INNER JOIN offline_exercise_training_step ON offline_training.training_id = offline_exercise_training_step.training_id " +
                "WHERE offline_exercise_training_step.exercise_id = :exerciseId ORDER BY training_name ASC"
    )
    abstract fun getTrainingsByExercise(exerciseId: Int): List<OfflineTrainingEntity>

    @Query("SELECT * FROM offline_training_body_zone WHERE training_id = :trainingId")
    abstract fun getTrainingBodyZones(trainingId: Int): List<OfflineTrainingBodyZoneEntity>

    /**
     * Sport and coach are read as one row each; if several rows match, Room returns the first.
     */
    @Query("SELECT * FROM offline_training_sport WHERE training_id = :trainingId")
    abstract fun getTrainingSport(trainingId: Int): OfflineTrainingSportEntity

    @Query("SELECT * FROM offline_training_coach WHERE training_id = :trainingId")
    abstract fun getTrainingCoach(trainingId: Int): OfflineTrainingCoachEntity

    @Query("SELECT * FROM offline_training_goal WHERE training_id = :trainingId")
    abstract fun getTrainingGoals(trainingId: Int): List<OfflineTrainingGoalEntity>

    @Query("SELECT * FROM offline_training_machine WHERE training_id = :trainingId")
    abstract fun getTrainingMachines(trainingId: Int): List<OfflineTrainingMachineEntity>

    /**
     * Steps come back in the order they were saved.
     */
    @Query(
        "SELECT offline_step.* FROM offline_step " +
                "INNER JOIN offline_training_step ON offline_step.step_id = offline_training_step.step_id " +
                "WHERE offline_training_step.training_id = :trainingId ORDER BY offline_training_step.rowid"
    )
    abstract fun getTrainingSteps(trainingId: Int): List<OfflineStepEntity>

    /**
     * GROUP BY collapses the rows of all trainings to one per id. SQLite takes the other columns
     * from one row of each group, so rows that share an id are expected to carry the same name.
     */
    @Query("SELECT * FROM offline_training_goal GROUP BY id ORDER BY name")
    abstract fun getAllTrainingGoals(): List<OfflineTrainingGoalEntity>

    @Query("SELECT * FROM offline_training_sport GROUP BY id ORDER BY name")
    abstract fun getAllTrainingSports(): List<OfflineTrainingSportEntity>

    @Query("SELECT * FROM offline_training_body_zone GROUP BY body_zone_id ORDER BY body_zone_name")
    abstract fun getAllTrainingBodyZones(): List<OfflineTrainingBodyZoneEntity>

    @Query("SELECT * FROM offline_training_training_place GROUP BY training_place_id ORDER BY training_place_name")
    abstract fun getAllTrainingPlaces(): List<OfflineTrainingTrainingPlaceEntity>

    /**
     * Each table is keyed by the training id (and the linked item's id), so REPLACE makes a
     * re-sync overwrite the stored rows.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertTrainings(trainings: Array<OfflineTrainingEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertTrainingBodyZones(bodyZones: Array<OfflineTrainingBodyZoneEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertTrainingSport(sports: Array<OfflineTrainingSportEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertTrainingCoach(coaches: Array<OfflineTrainingCoachEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertTrainingGoals(goals: Array<OfflineTrainingGoalEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertTrainingMachines(machines: Array<OfflineTrainingMachineEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertTrainingPlaces(places: Array<OfflineTrainingTrainingPlaceEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertSteps(steps: Array<OfflineStepEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertTrainingSteps(trainingSteps: Array<OfflineTrainingStepEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertStepExercises(stepExercises: Array<OfflineStepExerciseEntity>)

    /**
     * Trainings done while offline, one row per training, until they are synced.
     */
    @Query("SELECT * FROM TrainingDoneEntity WHERE id = :trainingId")
    abstract fun getDoneTraining(trainingId: Int): TrainingDoneEntity?

    @Query("SELECT * FROM TrainingDoneEntity")
    abstract fun getDoneTrainings(): List<TrainingDoneEntity>

    /**
     * REPLACE means saving the same training again overwrites its done row, which keeps one row
     * per id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertDoneTraining(trainingDoneEntity: TrainingDoneEntity)

    /**
     * Deletes only the listed ids; an empty list deletes nothing.
     */
    @Query("DELETE FROM TrainingDoneEntity WHERE id IN (:trainingIds)")
    abstract fun removeDoneTrainings(trainingIds: List<Int>)

    /**
     * Costs two extra queries per training; the third conversion argument is always null here.
     */
    fun getMinimalTrainings(trainings: List<OfflineTrainingEntity>): List<MinimalTraining> = trainings.map {
        it.convertToTrainingModel(getTrainingBodyZones(it.id), getTrainingSport(it.id), null)
    }

    /**
     * Each non-empty id list of [jsonObject] among [FILTERS] keeps the trainings linked to one of
     * its ids (a sport may be given as {"id": ...}); values are bound as parameters.
     */
    fun getTrainingsByFilter(jsonObject: JsonObject?, fromFavorite: Boolean): List<MinimalTraining> {
        // The conditions and their bound values grow side by side; the favourite flag adds a
        // condition but no argument.
        val conditions = mutableListOf<String>()
        val args = mutableListOf<Any>()
        if (fromFavorite) conditions.add("training_is_favorite=1")
        // Values that are not arrays are ignored. An array element that is an object must have an
        // "id", otherwise reading it as a string throws.
        FILTERS.forEach { (key, condition) ->
            val ids = jsonObject?.get(key)?.takeIf { it.isJsonArray }?.asJsonArray
                ?.map { if (it.isJsonObject) it.asJsonObject.get("id").asString else it.asString }.orEmpty()
            // Example: fromFavorite true with {"sports":[{"id":4}],"levels":[1,2]} gives " WHERE
            // training_is_favorite=1 AND EXISTS(... t.id IN(?)) AND training_level IN(?,?)" with
            // args "4", "1", "2".
            if (ids.isNotEmpty()) {
                // Each FILTERS condition holds a single "?", which is widened to one placeholder
                // per id. The ids are added right after, so their positions match.
                conditions.add(condition.replace("?", ids.joinToString(",") { "?" }))
                args.addAll(ids)
            }
        }
        // The filters use EXISTS subqueries, not joins, so no DISTINCT is needed. Trainings that
        // lack some link rows still appear when that filter is not set.
        val where = if (conditions.isEmpty()) "" else conditions.joinToString(" AND ", " WHERE ")
        val query = "SELECT * FROM offline_training$where ORDER BY training_name ASC"
        return getMinimalTrainings(getTrainingsWithFilter(SimpleSQLiteQuery(query, args.toTypedArray())))
    }

    /**
     * Returns null when the training is absent; otherwise it runs one read per link table plus one
     * for the steps. Steps keep their stored order, and each is converted with the two DAOs and
     * the training id.
     */
    suspend fun getTrainingFromDB(trainingId: Int, exerciseDao: ExerciseDao, variantDao: VariantDao): Training? {
        val training = getTraining(trainingId) ?: return null
        return training.convertToMainTrainingModel(
            getTrainingBodyZones(trainingId),
            getTrainingSport(trainingId),
            getTrainingCoach(trainingId),
            getTrainingGoals(trainingId),
            getTrainingSteps(trainingId).map { it.convertToModel(exerciseDao, variantDao, trainingId) },
            getTrainingMachines(trainingId).map { it.convertToMachineModel() }
        )
    }

    companion object {
        /** Filter key to the condition it adds; its "?" becomes one placeholder per id. */
        private val FILTERS = linkedMapOf(
            "goals" to "EXISTS(SELECT * FROM offline_training_goal t WHERE t.training_id = offline_training.training_id AND t.id IN(?))",
            "body_zones" to "EXISTS(SELECT * FROM offline_training_body_zone t WHERE t.training_id = offline_training.training_id AND t.body_zone_id IN(?))",
            "sports" to "EXISTS(SELECT * FROM offline_training_sport t WHERE t.training_id = offline_training.training_id AND t.id IN(?))",
            "places" to "EXISTS(SELECT * FROM offline_training_training_place t WHERE t.training_id = offline_training.training_id AND t.training_place_id IN(?))",
            "machines" to "EXISTS(SELECT * FROM offline_training_machine t WHERE t.training_id = offline_training.training_id AND t.machine_id IN(?))",
            "levels" to "training_level IN(?)"
        )
    }
}
