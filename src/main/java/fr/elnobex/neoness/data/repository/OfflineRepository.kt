package fr.elnobex.neoness.data.repository

import android.content.Context

import androidx.lifecycle.LiveData

import fr.elnobex.neoness.data.database.NeonessDatabase
import fr.elnobex.neoness.data.database.scheme.OfflineFavoriteEntity
import fr.elnobex.neoness.data.database.scheme.TrainingDoneEntity
import fr.elnobex.neoness.data.model.OfflineSyncStatus
import fr.elnobex.neoness.data.network.api.OfflineApi
import fr.elnobex.neoness.data.network.common.NetworkEvent
import fr.elnobex.neoness.data.utility.Provider
import fr.elnobex.neoness.data.worker.SyncWorker

import java.text.SimpleDateFormat

/**
 * Manage the data methods exchange between the local
 * Database and the Remote Api.
 */
interface OfflineRepository {
    /**
     * Observe network states
     */
    val networkStates: LiveData<NetworkEvent>

    /**
     * Check if offline data exists
     */
    suspend fun isDataDownloaded() : Boolean

    /**
     * Check every offline distant models
     * URL exists in the local database.
     * Save the unsync models to be dequeue later
     */
    suspend fun getUnSyncStatus(model: String?, nextUrl : String?, syncWorker: SyncWorker?)

    /**
     * Get offline data sync states
     * If a model is not synced because we did not
     * have enough data user in local cache
     */
    suspend fun getSyncStatus(notSynced : Boolean = false): OfflineSyncStatus?

    /**
     * Download all the necessary data,
     * which must saved in the local database.
     */
    suspend fun getProfilingGoalSport()

    /**
     * Get exercise already done
     */
    suspend fun getDoneTrainingFromDatabase(id: Int): TrainingDoneEntity?

    /**
     * Save offline exercise
     */
    suspend fun insertDoneTraining(trainingDoneEntity: TrainingDoneEntity?)

    /**
     * Get if an exercise is favorite from the local database
     */
    suspend fun getFavoriteFromDatabase(id: Int, type: Int): OfflineFavoriteEntity?

    /**
     * Get all user's favorites from local database
     */
    suspend fun getAllFavorites(type: Int, isFavorite: Boolean = true): List<OfflineFavoriteEntity>

    /**
     * Change the favorite status of a machine in the local database
     */
    suspend fun insertFavorite(favoriteEntity: OfflineFavoriteEntity?)

    /**
     * Synchronize unsync exercises the with the Distant Api
     */
    suspend fun syncDoneTrainings(): Boolean

    /**
     * Synchronize unsync favorites the with the Distant Api
     */
    suspend fun syncFavorites(): Boolean

    /**
     * The arguments are untyped, so create checks the count, order and types at runtime.
     */
    companion object : Provider<OfflineRepository>() {

        /**
         * Date format used by the API
         */
        val dateAPIFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

        /**
         * Type for DB records || type : 1 = Fiche, 2 = Training
         */
        const val TYPE_EXERCISE = 1
        /**
         * These values are the type stored with DB records: 1 for an exercise sheet, 2 for a
         * training.
         */
        const val TYPE_TRAINING = 2

        /**
         * Models for Sync State
         */
        const val MODEL_BODY_AREAS = "body_areas"
        /**
         * Renaming a value changes the key that sync state uses for that model.
         */
        const val MODEL_CLUBS = "clubs"
        const val MODEL_DURATIONS = "durations"
        const val MODEL_EXERCISES = "exercises"
        const val MODEL_GOALS = "goals"
        const val MODEL_LEVELS = "levels"
        const val MODEL_MACHINES = "machines"
        const val MODEL_SPORTS = "sports"
        const val MODEL_TRAININGS = "trainings"
        const val MODEL_TRAINING_PLACES = "training_places"

        /**
         * The order is fixed: database, then OfflineApi, then Context. Any mismatch fails require
         * with IllegalArgumentException before the repository is built.
         */
        override fun create(args: Array<out Any?>): OfflineRepository {
            require(args.size == 3) { "args size must be 3" }
            val database = args[0]
            require(database is NeonessDatabase) { "args[0] is not NeonessDatabase" }
            val offlineApi = args[1]
            require(offlineApi is OfflineApi) { "args[1] must be a OfflineApi" }
            val context = args[2]
            require(context is Context) { "args[2] must be a Context" }
            return OfflineRepositoryImpl(database, offlineApi, context)
        }

    }
}
