/*
 * Keeps a local Room database in step with the server so the app can work offline, and sends back
 * what the user did while offline. getSyncStatus asks the API which models changed since the
 * stored last-sync date, or within the past year when there was no sync. getUnSyncStatus then
 * pulls one model's changes page by page through savePage, which hands each page to a
 * model-specific save method that writes rows through the DAOs and, when a SyncWorker context is
 * given, queues media downloads. syncFavorites and syncDoneTrainings push offline records and drop
 * the local rows the API accepted. Failures are reported on networkStates as a generic error and
 * turned into null or false, not rethrown.
 */
package fr.elnobex.neoness.data.repository

import android.content.Context
import android.content.SharedPreferences

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.room.withTransaction

import com.google.gson.Gson
import com.google.gson.JsonObject

import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.view.extension.makeMachinesDownload
import fr.elnobex.neoness.app.view.extension.makeBodyAreasDownload
import fr.elnobex.neoness.app.view.extension.makeDurationDownload
import fr.elnobex.neoness.app.view.extension.makeGoalsDownload
import fr.elnobex.neoness.app.view.extension.makeLevelsDownload
import fr.elnobex.neoness.app.view.extension.makeSportsDownload
import fr.elnobex.neoness.app.view.extension.makeTrainingPlacesDownload
import fr.elnobex.neoness.app.view.extension.makeExercisesDownload
import fr.elnobex.neoness.app.view.extension.makeTrainingExercisesDownload
import fr.elnobex.neoness.app.view.extension.makeTrainingsDownload
import fr.elnobex.neoness.data.database.NeonessDatabase
import fr.elnobex.neoness.data.database.scheme.LevelEntity
import fr.elnobex.neoness.data.database.scheme.OfflineExerciseLevelEntity
import fr.elnobex.neoness.data.database.scheme.OfflineFavoriteEntity
import fr.elnobex.neoness.data.database.scheme.OfflineTrainingStepEntity
import fr.elnobex.neoness.data.database.scheme.OfflineTrainingTrainingPlaceEntity
import fr.elnobex.neoness.data.database.scheme.TrainingDoneEntity
import fr.elnobex.neoness.data.model.BodyZone
import fr.elnobex.neoness.data.model.Club
import fr.elnobex.neoness.data.model.DurationRemote
import fr.elnobex.neoness.data.model.Exercise
import fr.elnobex.neoness.data.model.Machines
import fr.elnobex.neoness.data.model.OfflineSyncStatus
import fr.elnobex.neoness.data.model.ProfilingItem
import fr.elnobex.neoness.data.model.ProfilingLevel
import fr.elnobex.neoness.data.model.Training
import fr.elnobex.neoness.data.model.TrainingSport
import fr.elnobex.neoness.data.model.toOfflineMachineBodyZoneEntity
import fr.elnobex.neoness.data.model.toOfflineMachineClubEntity
import fr.elnobex.neoness.data.model.toOfflineMachineCoachEntity
import fr.elnobex.neoness.data.model.toOfflineMachineEntity
import fr.elnobex.neoness.data.model.toOfflineMachineGoalEntity
import fr.elnobex.neoness.data.model.toOfflineMachineLevelEntity
import fr.elnobex.neoness.data.model.toOfflineMachineSportEntity
import fr.elnobex.neoness.data.model.toOfflineBodyZoneEntity
import fr.elnobex.neoness.data.model.toOfflineClubEntity
import fr.elnobex.neoness.data.model.toOfflineDurationRemoteEntity
import fr.elnobex.neoness.data.model.toOfflineGoalEntity
import fr.elnobex.neoness.data.model.toOfflineLevelEntity
import fr.elnobex.neoness.data.model.toOfflineSportEntity
import fr.elnobex.neoness.data.model.toOfflineTrainingPlaceEntity
import fr.elnobex.neoness.data.model.toOfflineExerciseBodyZoneEntity
import fr.elnobex.neoness.data.model.toOfflineExerciseCoachEntity
import fr.elnobex.neoness.data.model.toOfflineExerciseEntity
import fr.elnobex.neoness.data.model.toOfflineExerciseGoalsEntity
import fr.elnobex.neoness.data.model.toOfflineExerciseMachineEntity
import fr.elnobex.neoness.data.model.toOfflineExerciseRepetitionEntity
import fr.elnobex.neoness.data.model.toOfflineExerciseSportEntity
import fr.elnobex.neoness.data.model.toOfflineExerciseVariantBodyZoneEntity
import fr.elnobex.neoness.data.model.toOfflineExerciseVariantEntity
import fr.elnobex.neoness.data.model.toOfflineStepExerciseEntity
import fr.elnobex.neoness.data.model.toOfflineTrainingBodyZoneEntity
import fr.elnobex.neoness.data.model.toOfflineTrainingCoachEntity
import fr.elnobex.neoness.data.model.toOfflineTrainingEntity
import fr.elnobex.neoness.data.model.toOfflineTrainingGoalEntity
import fr.elnobex.neoness.data.model.toOfflineTrainingMachineEntity
import fr.elnobex.neoness.data.model.toOfflineTrainingPlaceEntity
import fr.elnobex.neoness.data.model.toOfflineTrainingSportEntity
import fr.elnobex.neoness.data.model.toOfflineTrainingStepEntity
import fr.elnobex.neoness.data.model.toOfflineVariantEntity
import fr.elnobex.neoness.data.network.api.OfflineApi
import fr.elnobex.neoness.data.network.common.ApiResponse
import fr.elnobex.neoness.data.network.common.NetworkEvent
import fr.elnobex.neoness.data.network.common.unwrap
import fr.elnobex.neoness.data.worker.SyncWorker

import java.util.Calendar

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import retrofit2.Response

/**
 * Implementation of [OfflineRepository]
 */
class OfflineRepositoryImpl(private val database: NeonessDatabase, private val offlineApi : OfflineApi, context : Context) : OfflineRepository {

    /**
     * Holds the last-sync date under "arg_last_sync_at"; this class only reads that key, so the
     * value must be written elsewhere before incremental syncs can use it.
     */
    private val preferences: SharedPreferences = context.getSharedPreferences(
        "user_shared_preference", Context.MODE_PRIVATE
    )

    /**
     * Every write below uses postValue rather than setValue, because the writes happen on
     * Dispatchers.IO threads and postValue may be called off the main thread.
     */
    private val _networkStates = MutableLiveData<NetworkEvent>()

    override val networkStates: LiveData<NetworkEvent> = _networkStates

    /**
     * Reports true as soon as the DAO count is above zero, so one stored row is enough; a count of
     * 0 means nothing was ever downloaded.
     */
    override suspend fun isDataDownloaded(): Boolean {
        return withContext(Dispatchers.IO) {
            database.getOfflineDao().isDataDownloaded() > 0
        }
    }

    /**
     * Returns the API's OfflineSyncStatus, or null when unwrap gives none or the call throws.
     */
    override suspend fun getSyncStatus(notSynced: Boolean) = withContext(Dispatchers.IO) {
        try {
            // Without a previous sync, ask for everything changed during the last year
            val date = if (notSynced) {
                // The shared OfflineRepository format is used so the date string matches what the
                // API expects; calling on some day yields that same calendar day one year earlier.
                val dateFormat = OfflineRepository.dateAPIFormat
                val calendar = Calendar.getInstance()
                calendar.add(Calendar.YEAR, -1)
                dateFormat.format(calendar.time)
            } else preferences.getString("arg_last_sync_at", null)

            val response: OfflineSyncStatus? = offlineApi.getSyncStatus(date).unwrap(_networkStates)
            response
        } catch (e : Exception) {
            // Any exception, network or parsing, posts the same generic message and makes the
            // function return null.
            _networkStates.postValue(NetworkEvent.Error(R.string.api_error_generic_message))
            null
        }
    }

    /**
     * Stores [model]'s changes since the last sync, one page at a time, following each page's
     * links.next; the media of each page go to DownloadManager. A refused call ends the model.
     */
    override suspend fun getUnSyncStatus(model : String?, nextUrl : String?, syncWorker: SyncWorker?) {
        // Null when no SyncWorker is given; the save methods then write to the database but skip
        // every media download.
        val context = syncWorker?.applicationContext
        // An empty stored string counts as no date, so the first page of each model is requested
        // with lastSyncAt null.
        val since = preferences.getString("arg_last_sync_at", null)?.takeIf { it.isNotEmpty() }
        val next = try {
            withContext(Dispatchers.IO) {
                // Each branch starts with the model's first page, filtered by since, unless
                // nextUrl is set; a following page is fetched by its full address, so since only
                // matters on the first call.
                when (model) {
                    OfflineRepository.MODEL_TRAINING_PLACES -> savePage(nextUrl?.let { offlineApi.getUnSyncTrainingPlacesPagination(it) }
                        ?: offlineApi.getUnSyncTrainingPlaces(model, lastSyncAt = since)) { saveTrainingPlaces(it, context) }
                    OfflineRepository.MODEL_GOALS -> savePage(nextUrl?.let { offlineApi.getUnSyncGoalsPagination(it) }
                        ?: offlineApi.getUnSyncGoals(model, lastSyncAt = since)) { saveGoals(it, context) }
                    OfflineRepository.MODEL_SPORTS -> savePage(nextUrl?.let { offlineApi.getUnSyncSportsPagination(it) }
                        ?: offlineApi.getUnSyncSports(model, lastSyncAt = since)) { saveSports(it, context) }
                    OfflineRepository.MODEL_LEVELS -> savePage(nextUrl?.let { offlineApi.getUnSyncLevelsPagination(it) }
                        ?: offlineApi.getUnSyncLevels(model, lastSyncAt = since)) { saveLevels(it, context) }
                    OfflineRepository.MODEL_CLUBS -> savePage(nextUrl?.let { offlineApi.getUnSyncClubsPagination(it) }
                        ?: offlineApi.getUnSyncClubs(model, lastSyncAt = since)) { saveClubs(it) }
                    OfflineRepository.MODEL_BODY_AREAS -> savePage(nextUrl?.let { offlineApi.getUnSyncBodyAreasPagination(it) }
                        ?: offlineApi.getUnSyncBodyAreas(model, lastSyncAt = since)) { saveBodyAreas(it, context) }
                    OfflineRepository.MODEL_DURATIONS -> savePage(nextUrl?.let { offlineApi.getUnSyncDurationsPagination(it) }
                        ?: offlineApi.getUnSyncDurations(model, lastSyncAt = since)) { saveDurations(it, context) }
                    OfflineRepository.MODEL_MACHINES -> savePage(nextUrl?.let { offlineApi.getUnSyncMachinesPagination(it) }
                        ?: offlineApi.getUnSyncMachines(model, lastSyncAt = since)) { saveMachines(it, context) }
                    OfflineRepository.MODEL_EXERCISES -> savePage(nextUrl?.let { offlineApi.getUnSyncExercisesPagination(it) }
                        ?: offlineApi.getUnSyncExercises(model, lastSyncAt = since)) { saveExercises(it, context) }
                    OfflineRepository.MODEL_TRAININGS -> savePage(nextUrl?.let { offlineApi.getUnSyncTrainingsPagination(it) }
                        ?: offlineApi.getUnSyncTrainings(model, lastSyncAt = since)) { saveTrainings(it, context) }
                    else -> null
                }
            }
        } catch (e: Exception) {
            // An exception from the fetch or from any save stops this model; pages saved before it
            // remain stored.
            _networkStates.postValue(NetworkEvent.Error(R.string.api_error_generic_message))
            null
        }
        // Each further page is one more nested call, made outside the try so a page that failed
        // never leads to another request; with three pages the calls run first page, page two,
        // page three, then stop on a null next.
        next?.let { getUnSyncStatus(model, it, syncWorker) }
    }

    /**
     * Saves one page and returns the address of the next one, or null after the last page or a
     * refused call.
     */
    private suspend fun <T> savePage(response: Response<ApiResponse<T>>, save: suspend (T) -> Unit): String? {
        // Retrofit gives a null body for responses that were not successful, so a refused page
        // saves nothing and ends the chain.
        val page = response.body() ?: return null
        save(page.data)
        // A "next" link that is missing or JSON null gives null; only a string value continues to
        // another page.
        return page.meta?.pagination?.links?.get("next")?.takeUnless { it.isJsonNull }?.asString
    }

    // ---- machines

    private suspend fun saveMachines(machines: List<Machines>, context: Context?) {
        // deleteMachines receives the page's machine ids before any insert runs, so the links
        // written below start from this page's data.
        database.getMachineDao().apply {
            deleteMachines(machines.map { it.id })
            insertMachine(machines.toOfflineMachineEntity().toTypedArray())
            insertMachineBodyZone(machines.toOfflineMachineBodyZoneEntity().toTypedArray())
            insertMachineClub(machines.toOfflineMachineClubEntity().toTypedArray())
            // Coaches are mapped one machine at a time and flattened, so a page of two machines
            // with three coaches each yields six rows in one insert.
            insertMachineCoach(machines.flatMap { it.toOfflineMachineCoachEntity() }.toTypedArray())
            insertMachineGoal(machines.toOfflineMachineGoalEntity().toTypedArray())
            insertMachineLevel(machines.toOfflineMachineLevelEntity().toTypedArray())
            insertMachineSport(machines.toOfflineMachineSportEntity().toTypedArray())
        }
        // Downloads are queued only after every row for the page has been written.
        context?.makeMachinesDownload(machines)
    }

    // ---- exercises

    private suspend fun saveExercises(exercises: List<Exercise>, context: Context?) {
        // Link tables are filled by flattening each exercise's lists into a single array per
        // table, giving one DAO call per table for the whole page.
        val dao = database.getExerciseDao()
        dao.insertExercise(exercises.toOfflineExerciseEntity().toTypedArray())
        dao.insertExerciseGoal(exercises.flatMap { it.toOfflineExerciseGoalsEntity() }.toTypedArray())
        dao.insertExerciseBodyZone(exercises.flatMap { it.toOfflineExerciseBodyZoneEntity() }.toTypedArray())
        dao.insertExerciseCoach(exercises.flatMap { it.toOfflineExerciseCoachEntity() }.toTypedArray())
        dao.insertExerciseSport(exercises.flatMap { it.toOfflineExerciseSportEntity() }.toTypedArray())
        // Exercises whose machine mapping returns null add no machine row.
        dao.insertExerciseMachine(exercises.mapNotNull { it.toOfflineExerciseMachineEntity() }.toTypedArray())
        // Exercises without a level add no level row; a level with a null description is stored
        // with an empty string.
        dao.insertExerciseLevel(exercises.mapNotNull { exercise ->
            exercise.level?.run {
                OfflineExerciseLevelEntity(exercise.id, LevelEntity(id, name, description ?: "", level, icon, profilingName, iconId, iconSize))
            }
        }.toTypedArray())
        context?.makeExercisesDownload(exercises)
    }

    // ---- trainings

    private suspend fun saveTrainings(trainings: List<Training>, context: Context?) {
        // Three DAOs are used because a training nests steps, step exercises and their variants,
        // and each of these lives in a different set of tables.
        val trainingDao = database.getTrainingDao()
        val exerciseDao = database.getExerciseDao()
        val variantDao = database.getVariantDao()
        // Training rows go in first for the whole page, then each training's links are written one
        // training at a time.
        trainingDao.insertTrainings(trainings.toOfflineTrainingEntity().toTypedArray())
        trainings.forEach { training ->
            trainingDao.insertTrainingBodyZones(training.bodyZones.toOfflineTrainingBodyZoneEntity(training.id).toTypedArray())
            // Sport and coach are single values per training, so each is wrapped in a one-element
            // array.
            trainingDao.insertTrainingSport(arrayOf(training.sport.toOfflineTrainingSportEntity(training.id)))
            trainingDao.insertTrainingCoach(arrayOf(training.coach.toOfflineTrainingCoachEntity(training.id)))
            trainingDao.insertTrainingGoals(training.goals.toOfflineTrainingGoalEntity(training.id).toTypedArray())
            trainingDao.insertTrainingMachines(training.machines.toOfflineTrainingMachineEntity(training.id).toTypedArray())
            // A null trainingPlaces list is treated as empty, which inserts an empty array.
            trainingDao.insertTrainingPlaces(training.trainingPlaces.orEmpty().toOfflineTrainingPlaceEntity()
                .map { OfflineTrainingTrainingPlaceEntity(training.id, it.convertToEntityModel()) }.toTypedArray())
            // Step rows are inserted before the training-step links that refer to them by step id.
            trainingDao.insertSteps(training.steps.toOfflineTrainingStepEntity().toTypedArray())
            trainingDao.insertTrainingSteps(training.steps.map { OfflineTrainingStepEntity(training.id, it.id) }.toTypedArray())
            training.steps.forEach { step ->
                trainingDao.insertStepExercises(step.exercises.toOfflineStepExerciseEntity(training.id, step.id).toTypedArray())
                // Body zones of the exercises inside a step are written through the exercise DAO,
                // alongside those saved by saveExercises.
                exerciseDao.insertExerciseBodyZone(step.exercises.toOfflineExerciseBodyZoneEntity().toTypedArray())
                step.exercises.forEach { exercise ->
                    exerciseDao.insertExerciseRepetition(exercise.toOfflineExerciseRepetitionEntity(training.id, step.id).toTypedArray())
                    val variants = exercise.variants.orEmpty()
                    // A null variants list skips these writes but still reaches the download call
                    // below with an empty list.
                    variants.forEach { variant ->
                        variantDao.insertVariant(variant.toOfflineVariantEntity().toTypedArray())
                        variantDao.insertExerciseVariant(arrayOf(variant.toOfflineExerciseVariantEntity(exercise.id)))
                        variantDao.insertExerciseVariantBodyZone(variant.toOfflineExerciseVariantBodyZoneEntity().toTypedArray())
                    }
                    // Variant media is queued once per exercise; a training with two steps of
                    // three exercises each makes six such calls.
                    context?.makeTrainingExercisesDownload(variants)
                }
            }
        }
        // Training media is queued once for the whole page, after all nested rows are written.
        context?.makeTrainingsDownload(trainings)
    }

    // ---- catalogue

    private suspend fun saveTrainingPlaces(trainingPlaces: List<ProfilingItem>, context: Context?) {
        // The spread passes the array to a vararg DAO method; the catalogue savers below follow
        // the same pattern.
        database.getOfflineDao().insertTrainingPlaces(*trainingPlaces.toOfflineTrainingPlaceEntity().toTypedArray())
        context?.makeTrainingPlacesDownload(trainingPlaces)
    }

    private suspend fun saveGoals(goals: List<ProfilingItem>, context: Context?) {
        database.getOfflineDao().insertGoals(*goals.toOfflineGoalEntity().toTypedArray())
        context?.makeGoalsDownload(goals)
    }

    private suspend fun saveSports(sports: List<TrainingSport>, context: Context?) {
        database.getOfflineDao().insertSports(*sports.toOfflineSportEntity().toTypedArray())
        context?.makeSportsDownload(sports)
    }

    private suspend fun saveLevels(levels: List<ProfilingLevel>, context: Context?) {
        database.getLevelDao().insertLevel(*levels.toOfflineLevelEntity().toTypedArray())
        context?.makeLevelsDownload(levels)
    }

    /**
     * Clubs have no media, so this saver takes no context and queues no download.
     */
    private suspend fun saveClubs(clubs: List<Club>) {
        database.getOfflineDao().insertClubs(*clubs.toOfflineClubEntity().toTypedArray())
    }

    private suspend fun saveBodyAreas(bodyZones: List<BodyZone>, context: Context?) {
        database.getBodyZoneDao().insertBodyZone(*bodyZones.toOfflineBodyZoneEntity().toTypedArray())
        context?.makeBodyAreasDownload(bodyZones)
    }

    private suspend fun saveDurations(durations: List<DurationRemote>, context: Context?) {
        database.getDurationDao().insertDuration(*durations.toOfflineDurationRemoteEntity().toTypedArray())
        context?.makeDurationDownload(durations)
    }

    // ----

    /**
     * Sends every favourite changed offline (both types, set and unset); the API applies them and
     * the local rows are dropped. True when there was nothing to send or the API took them.
     */
    override suspend fun syncFavorites(): Boolean = withContext(Dispatchers.IO) {
        // Loading is posted before the DAO is read, including when there turns out to be nothing
        // to send.
        _networkStates.postValue(NetworkEvent.Loading)
        val dao = database.getFavoriteDao()
        val favorites = listOf(OfflineRepository.TYPE_EXERCISE, OfflineRepository.TYPE_TRAINING)
            .flatMap { dao.getAllFavoritesByType(it, true) + dao.getAllUnFavoritesByType(it) }
        // With nothing to send the function returns true without calling the API.
        if (favorites.isEmpty()) return@withContext true
        try {
            // The body has the shape {"favorites": [...]}, each entity serialised by Gson field by
            // field.
            val body = JsonObject().apply { add("favorites", Gson().toJsonTree(favorites)) }
            // Local rows are removed only when the response is successful; a refused call keeps
            // every row for a later attempt and returns false without posting an error.
            offlineApi.syncFavorites(body).isSuccessful.also { if (it) dao.removeAllFavorites() }
        } catch (e: Exception) {
            _networkStates.postValue(NetworkEvent.Error(R.string.api_error_generic_message))
            false
        }
    }

    override suspend fun getFavoriteFromDatabase(id: Int, type: Int): OfflineFavoriteEntity? =
        withContext(Dispatchers.IO) {
            database.getFavoriteDao().getFavorite(id, type)
        }

    override suspend fun getAllFavorites(type: Int, isFavorite: Boolean): List<OfflineFavoriteEntity> =
        withContext(Dispatchers.IO) {
            database.getFavoriteDao().getAllFavoritesByType(type, isFavorite)
        }


    override suspend fun insertFavorite(favoriteEntity: OfflineFavoriteEntity?) = withContext(Dispatchers.IO) {
        // A null entity writes nothing and returns Unit.
        favoriteEntity?.let { database.getFavoriteDao().insertFavorite(it) } ?: Unit
    }

    /**
     * The API returns the whole goal-sport table, so it replaces the stored one; a refused call
     * keeps it.
     */
    override suspend fun getProfilingGoalSport() = withContext(Dispatchers.IO) {
        try {
            // When unwrap yields null the function returns at once and the stored table is
            // untouched.
            val goalSports = offlineApi.getProfilingGoalSport().unwrap(_networkStates) ?: return@withContext
            val dao = database.getOfflineDao()
            // The delete and the insert share one transaction, so an insert that fails rolls back
            // the delete instead of leaving the table empty.
            database.withTransaction {
                dao.deleteGoalSports()
                dao.insertGoalSports(*goalSports.map { it.convertToEntity() }.toTypedArray())
            }
        } catch (e: Exception) {
            // Errors are only posted; the function returns Unit whether or not the table was
            // replaced.
            _networkStates.postValue(NetworkEvent.Error(R.string.api_error_generic_message))
        }
    }

    /**
     * Sends every training done offline; the rows the API reports as synced are dropped. True when
     * there was nothing to send or the API took them.
     */
    override suspend fun syncDoneTrainings(): Boolean {
        // Loading is posted before switching to IO, so it goes out even when no trainings are
        // waiting.
        _networkStates.postValue(NetworkEvent.Loading)
        return withContext(Dispatchers.IO) {
            val dao = database.getTrainingDao()
            val trainings = dao.getDoneTrainings()
            if (trainings.isEmpty()) return@withContext true
            try {
                // The body has the shape {"trainings": [...]}, with the done-training rows
                // serialised by Gson.
                val body = JsonObject().apply { add("trainings", Gson().toJsonTree(trainings)) }
                val response = offlineApi.syncDoneTrainings(body)
                // Only the ids listed in the response are removed; rows sent but not listed stay
                // for the next sync, and a refused call has a null body, so it removes nothing.
                response.body()?.data?.ids?.let { dao.removeDoneTrainings(it) }
                // Success follows the HTTP status, not how many ids came back.
                response.isSuccessful
            } catch (e: Exception) {
                _networkStates.postValue(NetworkEvent.Error(R.string.api_error_generic_message))
                false
            }
        }
    }

    override suspend fun insertDoneTraining(trainingDoneEntity: TrainingDoneEntity?) = withContext(Dispatchers.IO){
        // A null entity writes nothing and returns Unit.
        trainingDoneEntity?.let { database.getTrainingDao().insertDoneTraining(it) } ?: Unit
    }

    /**
     * Returns null when no done-training row matches the id.
     */
    override suspend fun getDoneTrainingFromDatabase(id: Int): TrainingDoneEntity? = withContext(Dispatchers.IO) {
        database.getTrainingDao().getDoneTraining(id)
    }
}
