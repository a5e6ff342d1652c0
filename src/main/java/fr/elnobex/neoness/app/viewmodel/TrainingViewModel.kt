/*
 * Supplies the training screens with a Training and the user's position inside it. Posting a
 * training id makes the loader read the training from the local database or from the network,
 * depending on a flag. Step and exercise indices then derive the current step, the current
 * exercise and an index pair from that training. next and previous move those indices through the
 * steps and post the new values, which flow back through the derived LiveData. Filter, favourite
 * and feedback requests go to TrainingRepository inside viewModelScope and return through
 * callbacks, LiveData or cached paging flows.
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
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.liveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.NeonessApplication
import fr.elnobex.neoness.data.database.NeonessDatabase
import fr.elnobex.neoness.data.model.Coach
import fr.elnobex.neoness.data.model.MinimalTraining
import fr.elnobex.neoness.data.model.NeonessTraining
import fr.elnobex.neoness.data.model.ProfilingItem
import fr.elnobex.neoness.data.model.StepType
import fr.elnobex.neoness.data.model.Training
import fr.elnobex.neoness.data.model.TrainingCategory
import fr.elnobex.neoness.data.model.TrainingExercise
import fr.elnobex.neoness.data.model.TrainingRepetition
import fr.elnobex.neoness.data.model.TrainingStep
import fr.elnobex.neoness.data.model.User
import fr.elnobex.neoness.data.network.api.TrainingApi
import fr.elnobex.neoness.data.network.common.NetworkEvent
import fr.elnobex.neoness.data.network.http.HttpClientManager
import fr.elnobex.neoness.data.repository.TrainingRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class TrainingViewModel(private val repository: TrainingRepository) :
    ViewModel() {

    companion object {
        private const val TAG = "TrainingViewModel"
    }

    /**
     * Each posted id starts a new load in training, and nothing derived from it emits until a
     * first id is posted.
     */
    private val trainingId = MutableLiveData<Int>()
    /**
     * Both indices start at 0, so the first exercise of the first step is current until
     * fetchExerciseInStep posts others.
     */
    private val stepIndex = MutableLiveData(0)
    private val exerciseIndex = MutableLiveData(0)

    /**
     * Carries the error raised when fetchTrainingDetails gets a null id, and is merged into
     * networkStates beside the repository's own events.
     */
    private val _appStates = MutableLiveData<fr.elnobex.neoness.data.network.common.NetworkEvent>()

    /**
     * Whichever source emits last sets the value, so a repository event can replace a local error
     * and the other way round.
     */
    val networkStates: LiveData<NetworkEvent> = MediatorLiveData<fr.elnobex.neoness.data.network.common.NetworkEvent>().apply {
        addSource(_appStates) { value = it }
        addSource(repository.networkStates) { value = it }
    }
    /**
     * Sent as activity_id with a training feedback, but only when it is not null.
     */
    var trainingActivityId: Int? = null
    /**
     * Read inside the loader when the id changes, so it must be set before the id is posted to
     * take effect.
     */
    var isFromTrainingDetailView = false

    /**
     * switchMap drops the previous load when a new id arrives, and distinctUntilChanged holds back
     * a Training equal to the one already emitted.
     */
    var training: LiveData<Training> = trainingId
        .switchMap {
            liveData {
                val training = if (!isNetworkAvailable) {
                    repository.getTrainingFromDB(it)
                } else {
                    repository.getTrainingDetails(
                        it,
                        isFromTrainingDetailView
                    )
                }
                // A null result emits nothing, so observers keep the previously loaded training.
                if (training != null) {
                    emit(training)
                }
            }
        }
        .distinctUntilChanged()

    /**
     * Re-runs on every step index change, which requires non-null steps and an index inside their
     * range.
     */
    val currentStep = training
        .switchMap { training ->
            stepIndex.map { training!!.steps!![it] }
        }

    /**
     * An exercise index past the end of the step falls back to the first exercise. For example, a
     * step of 2 exercises with index 3 yields exercises[0], which covers the moment the step has
     * changed but the exercise index has not yet.
     */
    val currentExercise = currentStep
        .switchMap { currentTrainingStep ->
            exerciseIndex.map { exerciseIndex ->
                val currentTrainingExercise = if (currentTrainingStep.exercises.size > exerciseIndex) {
                    currentTrainingStep.exercises[exerciseIndex]
                } else {
                    currentTrainingStep.exercises[0]
                }
                currentTrainingExercise
            }
        }

    /**
     * fetchExerciseInStep posts both indices, so this can emit twice, first with the new step and
     * the old exercise index.
     */
    val currentIndices = MediatorLiveData<Pair<Int, Int>>()
        .apply {
            addSource(stepIndex) { postValue(Pair(it, exerciseIndex.value ?: 0)) }
            addSource(exerciseIndex) { postValue(Pair(stepIndex.value ?: 0, it)) }
        }

    private val _neonessTraining = MutableLiveData<NeonessTraining?>()
    val neonessTraining: LiveData<NeonessTraining?> = _neonessTraining


    /**
     * Picks the database or the network from the argument, not from the isNetworkAvailable field.
     */
    fun fetchNeonessTraining(networkAvailable: Boolean) {
        Log.d("networkAvailable", networkAvailable.toString())
        viewModelScope.launch {
            if (!networkAvailable) {
                val neonessTrainings = repository.getTrainingsFromDB()
                _neonessTraining.postValue(neonessTrainings)
            } else {
                val neonessTrainings = repository.getTrainings()
                _neonessTraining.postValue(neonessTrainings)
            }
        }
    }

    /**
     * Decides whether the training loader reads the database or asks the network. It is set to
     * true by fetchTrainingDetails and false by getTrainingFromDB.
     */
    private var isNetworkAvailable: Boolean = true

    /**
     * A null id posts no id and only reports NetworkEvent.Error through networkStates.
     */
    fun fetchTrainingDetails(id: Int?) {
        isNetworkAvailable = true
        if (id != null) {
            trainingId.postValue(id)
        } else {
            Log.e(TAG, "fetchExerciseDetails: exercise id is null")
            _appStates.postValue(NetworkEvent.Error())
        }
    }

    /**
     * postValue applies later on the main thread, so reading the indices right after this call can
     * still give the old values.
     */
    fun fetchExerciseInStep(stepIndex: Int, exerciseIndex: Int) {
        this.stepIndex.postValue(stepIndex)
        this.exerciseIndex.postValue(exerciseIndex)
    }

    var currentView: String = "LiveTrainingFragment"

    /**
     * False both when no training is loaded and when its steps are null or empty.
     */
    fun isTrainingStepExists(): Boolean {
        return (training.value?.steps?.size ?: 0) > 0
    }

    // Returns null once the last exercise of the last step is reached
    fun next(isNextButtonClicked: Boolean = true): Pair<Int, Int>? {
        // With step sizes [2, 3] at (0, 1), the exercise index is the last of step 0, so it wraps
        // to 0 and the step advances, giving (1, 0). At (1, 2) it returns null. When
        // isNextButtonClicked is false, the next pair is only computed and not posted.
        val t = training.value ?: return null
        val currentExerciseIndex = exerciseIndex.value ?: return null
        val currentStepIndex = stepIndex.value ?: return null
        val lastStepIndex = t.steps!!.size - 1
        val lastExerciseIndex = t.steps!![lastStepIndex].exercises.size - 1
        return if (Pair(lastStepIndex, lastExerciseIndex) == Pair(currentStepIndex, currentExerciseIndex))
            null
        else {
            // The exercise index wraps to 0 after the last exercise of the current step, and the
            // step then moves forward only if it is not the last one.
            val newExerciseIndex = if (currentExerciseIndex < t.steps!![currentStepIndex].exercises.size - 1)
                currentExerciseIndex + 1 else 0
            val newStepIndex =
                if (newExerciseIndex == 0 && currentStepIndex < t.steps!!.size - 1) currentStepIndex + 1 else currentStepIndex
            if (isNextButtonClicked) {
                fetchExerciseInStep(newStepIndex, newExerciseIndex)
            }
            Pair(newStepIndex, newExerciseIndex)
        }
    }

    /**
     * With step sizes [2, 3] at (1, 0), it goes back to the last exercise of step 0, giving (0,
     * 1). At (0, 0) it returns null and posts nothing.
     */
    fun previous(): Pair<Int, Int>? {
        val t = training.value ?: return null
        val currentExerciseIndex = exerciseIndex.value ?: return null
        val currentStepIndex = stepIndex.value ?: return null
        val previousPair: Pair<Int, Int>? = if (currentExerciseIndex == 0) {
            if (currentStepIndex == 0) {
                null
            } else {
                Pair(currentStepIndex - 1, t.steps!![currentStepIndex - 1].exercises.size - 1)
            }

        } else {
            Pair(currentStepIndex, currentExerciseIndex - 1)
        }
        if (previousPair != null)
            fetchExerciseInStep(previousPair.first, previousPair.second)
        return previousPair
    }

    /**
     * Throws IllegalArgumentException when no training is loaded or steps or the type are null. An
     * index outside the step list throws from get.
     */
    fun getStepTypeFromIndex(stepIndex: Int): StepType {
        return training.value?.steps?.get(stepIndex)?.type
            ?: throw IllegalArgumentException("Invalid stepIndex for step : $stepIndex")
    }

    /**
     * Flattens the exercises of every step in step order and keeps only those whose isBrake is
     * false.
     */
    fun getExercisesFromTraining(): List<TrainingExercise> {
        val listExercise = mutableListOf<TrainingExercise>()
        training.value?.steps?.let {
            it.forEach { step ->
                listExercise.addAll(step.exercises)
            }
        }
        return listExercise.filter { !it.isBrake }
    }

    fun isRestExercise(stepIndex: Int, exerciseIndex: Int): Boolean {
        val t = training.value ?: throw IllegalStateException("No training")
        return t.steps!![stepIndex].exercises[exerciseIndex].isBrake
    }

    /**
     * Writes the step id into the exercise object held by the loaded training before returning it,
     * so that instance keeps the value afterwards.
     */
    fun getExercise(stepIndex: Int, exerciseIndex: Int): TrainingExercise {
        val t = training.value ?: throw IllegalStateException("No training")
        val trainingExercise = t.steps!![stepIndex].exercises[exerciseIndex]
        trainingExercise.stepId = t.steps!![stepIndex].id
        return trainingExercise
    }

    /**
     * Returns false while no current exercise has been derived.
     */
    fun isRestExercise(): Boolean {
        return currentExercise.value?.isBrake ?: false
    }

    fun isRestExercise(exercise: TrainingExercise): Boolean {
        return exercise.isBrake
    }

    /**
     * filterType is compared with localized string resources, so callers must pass the same
     * resource text. An unmatched type sends an empty filter. For sports, only the first
     * speciality is kept. For duration, id 1 sets is_short_time, id 2 sets is_long_time, and any
     * other id adds nothing.
     */
    suspend fun getTrainingsFilter(
        context: Context,
        filterType: String?,
        filterObject: ProfilingItem
    ): Flow<PagingData<MinimalTraining>> {
        val filter = JsonObject()
        when (filterType) {
            context.getString(R.string.training_filter_title_goals) -> {
                val objectives = JsonArray()
                objectives.add(filterObject.id)
                filter.add("goals", objectives)
            }
            context.getString(R.string.training_filter_title_sports) -> {
                val sport = JsonArray()
                val sportItem = JsonObject()
                sportItem.addProperty("id", filterObject.id)
                val specialities = filterObject.specialities ?: emptyList()
                val specialityJsonArray = JsonArray()
                if (specialities.isNotEmpty())
                    specialityJsonArray.add(specialities[0])
                sportItem.add("specialities", specialityJsonArray)
                sport.add(sportItem)
                filter.add("sports", sport)
            }
            context.getString(R.string.training_filter_title_body_zone) -> {
                val bodyZones = JsonArray()
                bodyZones.add(filterObject.id)
                filter.add("body_zones", bodyZones)
            }
            context.getString(R.string.training_filter_title_place) -> {
                val places = JsonArray()
                places.add(filterObject.id)
                filter.add("places", places)
            }
            context.getString(R.string.training_filter_title_duration) -> {
                when (filterObject.id) {
                    1 -> filter.addProperty("is_short_time", true)
                    2 -> filter.addProperty("is_long_time", true)
                }
            }
        }

        return fetchTrainingFilter(filter)
    }


    /**
     * block runs inside the viewModelScope coroutine once the repository returns.
     */
    fun getAllTrainingsFromDB(jsonObject: JsonObject?, block: (List<MinimalTraining>) -> Unit) {
        viewModelScope.launch {
            val list = repository.getAllTrainingsFromDB(jsonObject)
            block(list)
        }
    }

    /**
     * cachedIn shares the loaded pages among collectors for as long as viewModelScope lives.
     */
    private suspend fun fetchTrainingFilter(jsonObject: JsonObject): Flow<PagingData<MinimalTraining>> {
        val pager = repository.getFilterTrainings(jsonObject)
        return pager.cachedIn(viewModelScope)
    }

    /**
     * Page-numbered variant that forwards the repository's LiveData of pairs as this LiveData's
     * source.
     */
    fun fetchTrainingFilter(
        jsonObject: JsonObject,
        page: Int
    ): LiveData<Pair<Int, List<MinimalTraining>>> =
        liveData {
            emitSource(repository.getFilterTrainings(page, jsonObject))
        }

    /**
     * Online, block is skipped when the repository returns null. Offline, the favourites are read
     * from the database with no filter.
     */
    fun fetchFavoriteTrainings(isNetworkAvailable: Boolean, block: (List<MinimalTraining>) -> Unit) {
        if(isNetworkAvailable){
            viewModelScope.launch {
                repository.getFavoriteTrainings()?.let(block)
            }
        } else {
            viewModelScope.launch {
                val trainings = repository.fetchFavoriteTrainingsFromDB(null)
                block(trainings)
            }

        }
    }

    /**
     * Favourites read only from the database, narrowed by the given filter, which may be null.
     */
    fun getFilterFavoriteTrainingsFromDB(jsonObject: JsonObject?, block: (List<MinimalTraining>) -> Unit) {
        viewModelScope.launch {
            val trainings = repository.fetchFavoriteTrainingsFromDB(jsonObject)
            block(trainings)
        }
    }

    /**
     * Builds the JSON body from the arguments. block is called only when the repository reports
     * that the feedback was posted.
     */
    fun postTrainingFeedback(
        trainingId: Int,
        isGoodTraining: Boolean,
        comment: String? = null,
        duration: Int,
        block: () -> Unit
    ) {
        viewModelScope.launch {
            val feedBack = JsonObject().apply {
                addProperty("is_good_training", isGoodTraining)
                addProperty("comment", comment)
                addProperty("duration", duration)
            }
            if (trainingActivityId != null)
                feedBack.addProperty("activity_id", trainingActivityId)
            val hasBeenPosted = repository.postTrainingFeedback(trainingId, feedBack)
            if (hasBeenPosted)
                block()
        }
    }


    suspend fun getFilterFavoriteTrainings(jsonObject: JsonObject): Flow<PagingData<MinimalTraining>> {
        val pager = repository.getFilterFavoriteTraining(jsonObject)
        return pager.cachedIn(viewModelScope)
    }

    fun getFilterFavoriteTrainings(
        jsonObject: JsonObject,
        page: Int
    ): LiveData<Pair<Int, List<MinimalTraining>>> =
        liveData {
            emitSource(repository.getFilterFavoriteTrainings(jsonObject, page))
        }

    /**
     * A training that is not yet a favourite counts as an addition, and only additions log the
     * analytics event. Any other type counts as an addition, with an empty name and id 0.
     */
    fun addOrRemoveFavoriteTraining(t: Any, block: (Boolean) -> Unit) {
        val isAdded = when (t) {
            is Training -> !t.isFavorite
            is MinimalTraining -> !t.isFavorite
            else -> true
        }
        if (isAdded) {

            val name = when (t) {
                is Training -> t.name
                is MinimalTraining -> t.name
                else -> ""
            }
            NeonessApplication.analyticsFirebaseEvent(
                "favori", bundleOf(
                    "favori_name" to name,
                    "favori_type" to "entrainement"
                )
            )
        }

        viewModelScope.launch {
            val id = when (t) {
                is Training -> t.id
                is MinimalTraining -> t.id
                else -> 0
            }
            // The same repository call handles both adding and removing, and block receives its
            // success flag.
            val isSuccessful = repository.addOrRemoveFavoriteTraining(id)
            block(isSuccessful)
        }
    }

    /**
     * Clears the network flag before posting the id, so the loader reads this training from the
     * database.
     */
    fun getTrainingFromDB(id: Int) {
        isNetworkAvailable = false
        trainingId.postValue(id)

    }

    /**
     * Builds an HttpClientManager from the database's DAOs, then a Retrofit TrainingApi whose Gson
     * uses the model classes as type adapters (Boolean values go through User), and wraps them in
     * a TrainingRepository. create ignores modelClass and always returns a TrainingViewModel.
     */
    class Factory(context: Context) : ViewModelProvider.NewInstanceFactory() {

        private val database = NeonessDatabase.get(context)
        private val clientManager =
            HttpClientManager[
                    database.oAuthTokenDao,
                    database.installationDao,
                    database.userDao,
                    database.filterDao,
                    database.trainingFilterDao
            ]

        private val trainingRepository =
            TrainingRepository[
                    Retrofit.Builder()
                        .baseUrl("https://app.fitness-backend.example/api/")
                        .addConverterFactory(
                            GsonConverterFactory
                                .create(
                                    GsonBuilder()
                                        .registerTypeAdapter(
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
                        .create(TrainingApi::class.java),
                    database
                ]

        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            TrainingViewModel(trainingRepository) as T
    }

}
