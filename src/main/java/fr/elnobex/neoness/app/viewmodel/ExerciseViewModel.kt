/*
 * Exposes exercise data to the UI by forwarding each request to the repository and returning the
 * result as a paging Flow, a LiveData, or through a callback run inside viewModelScope. A single
 * id posted through fetchExerciseDetails feeds two LiveData chains, one for the exercise detail
 * and one for its suggested trainings, so they must be observed after or alongside that call.
 * Network status reaches observers through one merged stream that combines errors raised here with
 * those raised by the repository. The nested Factory builds the database, HTTP client and Retrofit
 * API that the repository needs.
 */
package fr.elnobex.neoness.app.viewmodel

import android.content.Context
import android.util.Log
import androidx.core.os.bundleOf
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import fr.elnobex.neoness.app.ui.NeonessApplication
import fr.elnobex.neoness.data.database.NeonessDatabase
import fr.elnobex.neoness.data.model.Coach
import fr.elnobex.neoness.data.model.Exercise
import fr.elnobex.neoness.data.model.MinimalExercise
import fr.elnobex.neoness.data.model.MinimalTraining
import fr.elnobex.neoness.data.model.StepType
import fr.elnobex.neoness.data.model.SuggestedExercise
import fr.elnobex.neoness.data.model.TrainingCategory
import fr.elnobex.neoness.data.model.TrainingRepetition
import fr.elnobex.neoness.data.model.User
import fr.elnobex.neoness.data.network.api.ExerciseApi
import fr.elnobex.neoness.data.network.common.NetworkEvent
import fr.elnobex.neoness.data.network.http.HttpClientManager
import fr.elnobex.neoness.data.repository.ExerciseRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.launch
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ExerciseViewModel(
    private val repository: ExerciseRepository, database: NeonessDatabase
) : ViewModel() {

    companion object {
        private const val TAG = "ExerciseViewModel"
    }

    /**
     * Local error events, posted here only when fetchExerciseDetails gets a null id.
     */
    private val _appStates = MutableLiveData<NetworkEvent>()
    /**
     * Relays both sources into one stream; whichever source changed last sets the value observers
     * see.
     */
    val networkStates: LiveData<NetworkEvent> = MediatorLiveData<NetworkEvent>().apply {
        addSource(_appStates) { appData -> this.value = appData }
        addSource(repository.networkStates) { networkStates ->
            this.value = networkStates
        }
    }

    /**
     * Get the list of all exercise
     */
    suspend fun getAllExercise(jsonObject: JsonObject? = null): Flow<PagingData<MinimalExercise>> {
        val flow = repository.getAllExercise(jsonObject)
        // cachedIn keeps loaded pages alive for as long as the ViewModel lives, so a new collector
        // does not reload them; a null repository flow becomes an empty flow.
        return flow?.cachedIn(viewModelScope) ?: emptyFlow()
    }

    /**
     *  Get the list of all exercises with page and jsonobject filter
     */
    fun getAllExercises(
        jsonObject: JsonObject,
        page: Int
    ): LiveData<Pair<Int, List<MinimalExercise>>> = liveData {
        val data = this@ExerciseViewModel.repository.getAllExercises(page, jsonObject)
        // When the repository returns null, no source is attached and the LiveData never emits.
        data?.let { emitSource(it) }
    }

    fun getAllExercisesFromDB(
        jsonObject: JsonObject?,
        block: (result: List<@kotlin.jvm.JvmSuppressWildcards MinimalExercise>) -> Unit
    ) {
        // The callback runs in viewModelScope, so it is dropped if the ViewModel is cleared before
        // the database read finishes.
        viewModelScope.launch {
            val listMinimalExerciseFromDB = repository.getAllExercisesFromDB(jsonObject)
            block(listMinimalExerciseFromDB)
        }
    }

    fun getFilterFavoriteExercisesFromDB(
        jsonObject: JsonObject?,
        block: (result: List<@kotlin.jvm.JvmSuppressWildcards MinimalExercise>) -> Unit
    ) {
        viewModelScope.launch {
            val listExercisesFromDB = repository.fetchFavoriteExercisesFromDB(jsonObject)
            block(listExercisesFromDB)
        }
    }

    /**
     *  Get exercise details by exercise id
     */
    private val postId = MutableLiveData<Int>()
    /**
     * Posting the id drives both the exercise and suggestedTrainings chains, since each one
     * switchMaps on postId.
     */
    fun fetchExerciseDetails(id: Int?) {
        if (id != null) {
            // postValue lets this be called from a background thread; observers get the id on the
            // main thread.
            postId.postValue(id)
        } else {
            Log.e(TAG, "fetchExerciseDetails: exercise id is null")
            // A null id never reaches postId, so the detail chains stay unchanged and only the
            // merged network stream reports the failure.
            _appStates.postValue(
                NetworkEvent.Error()
            )
        }
    }

    val exercise = postId.switchMap {
        liveData {
            repository.getExerciseDetails(it)
                ?.let {
                    // A null detail result emits nothing, so observers keep whatever exercise they
                    // last received.
                    emit(it)
                }
        }
    }

    /**
     *  Get the list of favorite exercises
     */
    fun fetchFavoriteExercises(isNetworkAvailable: Boolean, block: (result: List<MinimalExercise>) -> Unit) {
        // The caller decides the source: online reads the remote list, offline reads the stored
        // favorites with no filter (null).
        if (isNetworkAvailable) {
            viewModelScope.launch {
                val favoriteExerciseList = repository.getFavoriteExercises()
                block(favoriteExerciseList)
            }
        } else {
            viewModelScope.launch {
                val favoriteExerciseList = repository.fetchFavoriteExercisesFromDB(null)
                block(favoriteExerciseList)
            }
        }
    }

    /**
     *  Post or delete favorite exercise
     */
    fun addOrRemoveFavoriteExercise(exercise: Any, block: (Boolean) -> Unit) {
        viewModelScope.launch {
            // The target state is the opposite of the current one; any other object type counts as
            // a new favorite, with an empty name and id 0.
            val isFavorite = when (exercise) {
                is Exercise -> exercise.isFavorite.not()
                is MinimalExercise -> exercise.isFavorite.not()
                is SuggestedExercise -> exercise.isFavorite.not()
                else -> true
            }

            // An analytics event is recorded only when adding a favorite, never when removing one.
            if (isFavorite) {
                val name = when (exercise) {
                    is Exercise -> exercise.name
                    is MinimalExercise -> exercise.name
                    is SuggestedExercise -> exercise.name
                    else -> ""
                }
                NeonessApplication.analyticsFirebaseEvent(
                    "favori", bundleOf(
                        "favori_name" to name,
                        "favori_type" to "exercice"
                    )
                )
            }
            val id = when (exercise) {
                is Exercise -> exercise.id
                is MinimalExercise -> exercise.id
                is SuggestedExercise -> exercise.id
                else -> 0
            }
            // Only the id is sent, and the callback receives the repository's success flag, not
            // the new favorite state.
            val isSuccess = repository.addOrRemoveFavoriteExercise(id)
            block(isSuccess)
        }
    }

    /**
     * Every new id from fetchExerciseDetails starts a fresh fetch, and the result is emitted even
     * when the list is empty.
     */
    val suggestedTrainings = postId.switchMap {
        liveData {
            val list = repository.getSuggestedTrainingForExercise(it)
            emit(list)
        }
    }

    /**
     *  Get filtered favorite exercises with filter parameters
     */
    suspend fun getFilterFavoriteExercises(jsonObject: JsonObject): Flow<PagingData<MinimalExercise>> {
        val flow = repository.getFilterFavoriteExercise(jsonObject)
        // Unlike getAllExercise, there is no fallback to an empty flow here, because the
        // repository's flow is used directly.
        return flow.cachedIn(viewModelScope)
    }

    fun getFilterFavoriteExercises(
        jsonObject: JsonObject,
        page: Int
    ): LiveData<Pair<Int, List<MinimalExercise>>> = liveData {
        // This overload shares its name with the paging version above and tells them apart by the
        // page argument; a null result leaves the LiveData silent.
        repository.getFilterFavoriteExercise(jsonObject, page)?.let { emitSource(it) }
    }

    /**
     *  Exercise details recovery from the database
     */
    fun getExerciseByIdFromDB(
        exerciseId: Int,
        block: (result: Exercise) -> Unit
    ) {
        viewModelScope.launch {
            val exercisesFromDB = repository.getExerciseByIdFromDB(exerciseId)
            // When no row matches exerciseId, the callback is never invoked.
            exercisesFromDB?.let(block)
        }
    }

    /**
     *  Exercise training recovery from the database
     */
    fun getExerciseTrainingByIdFromDB(
        id: Int,
        block: (result: List<MinimalTraining>) -> Unit
    ) {
        viewModelScope.launch {
            val list = repository.getExerciseTrainingByIdFromDB(id)
            block(list)
        }
    }

    /**
     * One factory holds the dependencies used by every ViewModel it creates.
     */
    class Factory(context: Context) :
        ViewModelProvider.NewInstanceFactory() {

        /**
         * The lazy wrapper does not defer much: exerciseRepository below is initialized when the
         * Factory is built, which forces both database and clientManager at that moment.
         */
        private val database by lazy {
            NeonessDatabase.get(context)
        }

        private val clientManager by lazy {
            HttpClientManager.get(
                database.oAuthTokenDao,
                database.installationDao,
                database.userDao,
                database.filterDao,
                database.trainingFilterDao
            )
        }

        /**
         * The registered type adapters decide how Gson parses the listed model types in API
         * responses, and the API calls go through the shared client from clientManager.
         */
        private val exerciseRepository =
            ExerciseRepository.get(
                Retrofit.Builder().baseUrl("https://app.example/api/")
                    .addConverterFactory(
                        GsonConverterFactory.create(
                            GsonBuilder().registerTypeAdapter(
                                TrainingCategory::class.java,
                                TrainingCategory
                            )
                                .registerTypeAdapter(StepType::class.java, StepType)
                                .registerTypeAdapter(Boolean::class.java, User)
                                .registerTypeAdapter(Coach::class.java, Coach)
                                .registerTypeAdapter(
                                    TrainingRepetition::class.java,
                                    TrainingRepetition
                                )
                                .create()
                        )
                    )
                    .client(clientManager.client)
                    .build()
                    .create(ExerciseApi::class.java), database
            )

        /**
         * The cast is unchecked, so whatever modelClass is requested, an ExerciseViewModel is
         * returned.
         */
        @Suppress("unchecked_cast")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            ExerciseViewModel(
                exerciseRepository,
                database
            ) as T
    }
}
