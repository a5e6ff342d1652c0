/*
 * Connects screens to offline storage. Coroutine helpers run OfflineRepository calls in
 * viewModelScope and pass the results back through callbacks. launchSync turns an
 * OfflineSyncStatus into input data for a one-time SyncWorker request, which the caller enqueues.
 * SharedPreferences holds the last sync time and the work request id, each written and read by a
 * pair of methods using the companion keys. The nested Factory builds the database, HTTP client,
 * Retrofit API and repository once, then gives every view model it creates that same repository
 * and those same preferences.
 */
package fr.elnobex.neoness.app.viewmodel

import android.content.Context
import android.content.SharedPreferences

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkRequest

import com.google.gson.GsonBuilder

import fr.elnobex.neoness.app.view.extension.dateAPIFormatAll
import fr.elnobex.neoness.data.database.NeonessDatabase
import fr.elnobex.neoness.data.database.scheme.OfflineFavoriteEntity
import fr.elnobex.neoness.data.database.scheme.TrainingDoneEntity
import fr.elnobex.neoness.data.model.Coach
import fr.elnobex.neoness.data.model.OfflineSyncStatus
import fr.elnobex.neoness.data.model.StepType
import fr.elnobex.neoness.data.model.TrainingCategory
import fr.elnobex.neoness.data.model.TrainingRepetition
import fr.elnobex.neoness.data.model.User
import fr.elnobex.neoness.data.network.api.OfflineApi
import fr.elnobex.neoness.data.network.http.HttpClientManager
import fr.elnobex.neoness.data.repository.OfflineRepository
import fr.elnobex.neoness.data.worker.SyncWorker

import java.util.Calendar

import kotlinx.coroutines.launch

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Reads and writes offline data and prepares the offline sync work.
 */
class OfflineViewModel(private val repository: OfflineRepository, private val preferences: SharedPreferences) : ViewModel() {

    companion object {
        private const val TAG = "OfflineViewModel"
        const val ARG_LAST_SYNC_AT = "arg_last_sync_at"
        const val ARG_WORK_ID = "arg_work_id"
    }

    /**
     * The callback runs only when the repository returns a non-null status, so the caller hears
     * nothing otherwise.
     */
    fun getSyncStatus(isNotSynced: Boolean, block: (OfflineSyncStatus) -> Unit) {
        viewModelScope.launch {
            val status = repository.getSyncStatus(isNotSynced)
            status?.let(block)
        }
    }

    /**
     * For each model the input data gets "<name>_need_update" and "<name>_count", plus
     * "total_count" as the sum of all page counts; the built request goes to block and is not
     * enqueued here.
     */
    fun launchSync(syncStatus: OfflineSyncStatus, block: (WorkRequest) -> Unit) {
        val workRequest = OneTimeWorkRequest.Builder(SyncWorker::class.java)
        val params = mutableListOf<Pair<String, Any>>()
        var totalWork = 0
        syncStatus.models.forEach {
            params.add("${it.name}_need_update" to it.needUpdate)
            // Number of pages of 15 items, rounded up
            val modelWork = if (it.count / 15 == 0) if (it.count % 15 > 0) 1 else 0 else it.count / 15 + if (it.count % 15 > 0) 1 else 0
            // Worked values: count 31 gives 31/15 = 2 plus 1 for the remainder, so 3; count 15
            // gives 1; count 7 gives 1; count 0 gives 0.
            params.add("${it.name}_count" to modelWork)
            totalWork += modelWork
        }
        params.add("total_count" to totalWork)

        // Each pair is put into one shared builder; Data.Builder.put accepts only types that Data
        // supports, and the values added above are Boolean or Int.
        val data = params.fold(Data.Builder()) { builder, pair ->
            builder.put(pair.first, pair.second)
        }

        workRequest.setInputData(data.build())
        return block(workRequest.build())
    }

    /**
     * Returns an empty string when no sync time has been saved yet.
     */
    fun getUserLastSync(): String = preferences.getString(ARG_LAST_SYNC_AT, "") ?: ""

    /**
     * The stored value is the current time formatted with dateAPIFormatAll; apply writes to disk
     * asynchronously.
     */
    fun saveUserLastSync() {
        preferences.edit().apply {
            putString(ARG_LAST_SYNC_AT, dateAPIFormatAll.format(Calendar.getInstance().time))
        }.apply()
    }

    /**
     * The id stored here is read back by getWorkRequest, which gives an empty string when nothing
     * was saved.
     */
    fun saveWorkRequestId(uuId: String) {
        preferences.edit().apply {
            putString(ARG_WORK_ID, uuId)
        }.apply()
    }

    /**
     * If the view model is cleared before the repository call finishes, the coroutine is cancelled
     * and success is never called.
     */
    fun syncFavorites(success: (Boolean) -> Unit) {
        viewModelScope.launch {
            val result = repository.syncFavorites()
            success(result)
        }
    }

    /**
     * Nothing is reported when the write finishes, so callers cannot wait on it.
     */
    fun insertOrUpdateFavoriteEntity(favoriteEntity: OfflineFavoriteEntity) {
        viewModelScope.launch {
            repository.insertFavorite(favoriteEntity)
        }
    }

    /**
     * Offline, a removed favourite stays stored as not favourite, so the next sync tells the API.
     */
    fun deleteFavoriteFromDatabase(favoriteEntity: OfflineFavoriteEntity, block: () -> Unit) {
        viewModelScope.launch {
            repository.insertFavorite(favoriteEntity.copy(isFavorite = false))
            // Runs only after the not-favourite copy has been written.
            block()
        }
    }

    /**
     * block may receive null, because the repository result is nullable.
     */
    fun fetchFavoriteFromDatabase(id: Int, type: Int, block: (OfflineFavoriteEntity?) -> Unit) {
        viewModelScope.launch {
            val favorite = repository.getFavoriteFromDatabase(id, type)
            block(favorite)
        }
    }

    /**
     * Both type and isFavorite go to the repository as filters, and the list passed to block may
     * be null.
     */
    fun fetchFavorites(type: Int, isFavorite: Boolean, block: (List<OfflineFavoriteEntity>?) -> Unit) {
        viewModelScope.launch {
            val favorites = repository.getAllFavorites(type, isFavorite)
            block(favorites)
        }
    }

    fun getWorkRequest(): String = preferences.getString(ARG_WORK_ID, "") ?: ""

    fun getProfilingGoalSport() {
        viewModelScope.launch { repository.getProfilingGoalSport() }
    }

    fun insertDoneTraining(trainingDoneEntity: TrainingDoneEntity) {
        viewModelScope.launch {
            repository.insertDoneTraining(trainingDoneEntity)
        }
    }

    /**
     * block may receive null, because the repository result is nullable.
     */
    fun fetchDoneTrainingFromDatabase(id: Int, block: (TrainingDoneEntity?) -> Unit) {
        viewModelScope.launch {
            val doneTraining = repository.getDoneTrainingFromDatabase(id)
            block(doneTraining)
        }
    }

    /**
     * Each Factory builds its own preferences, database handle, client and repository when it is
     * constructed.
     */
    class Factory(context: Context) : ViewModelProvider.NewInstanceFactory() {
        private val preferences = context.getSharedPreferences(
            "user_shared_preference", Context.MODE_PRIVATE
        )

        private val database: NeonessDatabase = NeonessDatabase.get(context)

        /**
         * The client is given token, installation, user and filter DAOs from the same database.
         */
        private val clientManager: HttpClientManager =
            HttpClientManager.get(database.getOAuthTokenDao(), database.getInstallationDao(),
                database.getUserDao(), database.getFilterDao(), database.getTrainingFilterDao())

        /**
         * The Boolean adapter comes from User's companion, so it handles every boolean value Gson
         * reads through this API, not only User fields.
         */
        private val repository =
            OfflineRepository.get(
                database,
                Retrofit.Builder().baseUrl("https://service.example/api/")
                    .addConverterFactory(
                        GsonConverterFactory.create(
                        GsonBuilder()
                            .registerTypeAdapter(TrainingCategory::class.java, TrainingCategory.Companion)
                            .registerTypeAdapter(StepType::class.java, StepType.Companion)
                            .registerTypeAdapter(Boolean::class.java, User.Companion)
                            .registerTypeAdapter(Coach::class.java, Coach.Companion)
                            .registerTypeAdapter(TrainingRepetition::class.java, TrainingRepetition.Companion)
                            .create()
                    ))
                    .client(clientManager.client)
                    .build()
                    .create(OfflineApi::class.java),
                context)

        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // The cast is unchecked because create ignores modelClass and always builds an
            // OfflineViewModel.
            @Suppress("UNCHECKED_CAST")
            return OfflineViewModel(repository, preferences) as T
        }
    }
}
