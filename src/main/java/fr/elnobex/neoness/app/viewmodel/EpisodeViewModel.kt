/*
 * Exposes an episode's details, similar-episode paging, completion reporting and stored player
 * state to the UI by forwarding each call to EpisodeRepository inside viewModelScope. Callback
 * methods launch a coroutine and hand the repository result to the caller's lambda. Network status
 * from the repository and a local LiveData is merged into networkEvent. The nested Factory builds
 * the repository once, from a Retrofit EpisodeApi and the app database, and gives it to the view
 * model it creates.
 */
package fr.elnobex.neoness.app.viewmodel

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject

import fr.elnobex.neoness.data.database.NeonessDatabase
import fr.elnobex.neoness.data.database.scheme.EpisodePlayerEntity
import fr.elnobex.neoness.data.model.Coach
import fr.elnobex.neoness.data.model.Episode
import fr.elnobex.neoness.data.model.StepType
import fr.elnobex.neoness.data.model.TrainingCategory
import fr.elnobex.neoness.data.model.TrainingRepetition
import fr.elnobex.neoness.data.model.User
import fr.elnobex.neoness.data.network.api.EpisodeApi
import fr.elnobex.neoness.data.network.common.NetworkEvent
import fr.elnobex.neoness.data.network.http.HttpClientManager
import fr.elnobex.neoness.data.network.http.getFrom
import fr.elnobex.neoness.data.repository.EpisodeRepository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.launch

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class EpisodeViewModel(
    private val repository: EpisodeRepository,
) : ViewModel() {

    /**
     * Set from outside; finishEpisode reads it when building its payload, so it must be assigned
     * before that call for activity_id to be sent.
     */
    var episodeActivityId: Int? = null

    private val _appStates: MutableLiveData<NetworkEvent> = MutableLiveData()
    /**
     * Whichever source emits last sets the value, so observers see one combined stream of events.
     */
    val networkEvent: LiveData<NetworkEvent> = MediatorLiveData<NetworkEvent>().apply {
        addSource(_appStates) { status -> value = status }
        addSource(repository.networkEvents) { status -> value = status }
    }

    /**
     * The block runs only when the repository returns a non-null episode; on null the caller gets
     * no callback at all.
     */
    fun fetchEpisode(episodeId: Int, block: (Episode) -> Unit) {
        viewModelScope.launch {
            val episode = repository.getEpisode(episodeId)
            episode?.let(block)
        }
    }

    /**
     * When the repository gives no flow, collectors get an empty flow with no pages. Otherwise
     * cachedIn keeps the loaded pages in viewModelScope, so collecting the flow again reuses them
     * instead of reloading.
     */
    suspend fun fetchSimilarEpisodes(episodeId: Int): Flow<PagingData<Episode>> {
        return repository.getSimilarEpisodes(episodeId)?.cachedIn(viewModelScope) ?: emptyFlow()
    }

    /**
     * For isGood=true and episodeActivityId=7 the body is {"is_good":true,"activity_id":7}; with a
     * null id it is only {"is_good":true}.
     */
    fun finishEpisode(isGood: Boolean, episodeId: Int, block: (Boolean) -> Unit) {
        val payload = JsonObject()
            .apply {
                addProperty("is_good", isGood)
                this@EpisodeViewModel.episodeActivityId?.let { activityId -> addProperty("activity_id", activityId) }
            }

        // The payload is built before launching, so it uses the episodeActivityId value held at
        // call time.
        viewModelScope.launch {
            val isRequestSuccess = repository.finishEpisode(payload, episodeId)
            block(isRequestSuccess)
        }
    }

    fun insertEpisodePlayerEntity(episodePlayerEntity: EpisodePlayerEntity) {
        viewModelScope.launch {
            repository.insertEpisodePlayerEntity(episodePlayerEntity)
        }
    }

    /**
     * The entry is looked up by id and stream link together; the block receives null when no entry
     * matches.
     */
    fun fetchEpisodePlayerEntityFromDB(id: Int, streamLink: String, block: (EpisodePlayerEntity?) -> Unit) {
        viewModelScope.launch {
            val response = repository.getEpisodePlayerEntityFromDatabase(id, streamLink)
            block(response)
        }
    }

    fun deleteEpisodePlayerEntityFromDB(id: Int, streamLink: String) {
        viewModelScope.launch {
            repository.deleteEpisodePlayerEntityFromDatabase(id, streamLink)
        }
    }

    class Factory(
        context: Context
    ) : ViewModelProvider.NewInstanceFactory() {
        /**
         * Built once when the factory is constructed, and passed to the view model that create
         * returns.
         */
        private val repository: EpisodeRepository = EpisodeRepository.get(
            run {
                val httpClientManager = HttpClientManager.getFrom(context)
                // Retrofit.create only accepts interfaces, so this check throws before any client
                // is built.
                if (!EpisodeApi::class.java.isInterface) throw IllegalArgumentException()
                Retrofit.Builder()
                    .baseUrl("https://app.example/api/")
                    .addConverterFactory(
                        GsonConverterFactory.create(
                            GsonBuilder()
                                .registerTypeAdapter(TrainingCategory::class.java, TrainingCategory)
                                .registerTypeAdapter(StepType::class.java, StepType)
                                .registerTypeAdapter(Boolean::class.java, User)
                                .registerTypeAdapter(Coach::class.java, Coach)
                                .registerTypeAdapter(TrainingRepetition::class.java, TrainingRepetition)
                                .create()
                        )
                    )
                    .client(httpClientManager.client)
                    .build()
                    .create(EpisodeApi::class.java)
            },
            NeonessDatabase.get(context)
        )

        /**
         * Returns an EpisodeViewModel whatever modelClass is requested.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return EpisodeViewModel(
                repository = repository
            ) as T
        }
    }
}
