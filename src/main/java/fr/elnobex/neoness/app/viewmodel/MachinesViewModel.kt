/*
 * Exposes machine details, suggested trainings and exercises, and network states to the UI,
 * loading them through a MachinesRepository. Callers post a machine id or code, and switchMap
 * chains turn each posted value into a coroutine that fetches from the repository and emits only
 * non-null results. The id path feeds the suggestion lists directly. The code path feeds them only
 * after the loaded machine supplies its id, so `machines` must be observed for code lookups to
 * drive suggestions. Local database reads run in viewModelScope and hand their results to a
 * callback, and the nested Factory wires up the database, HTTP client, Retrofit service and
 * repository.
 */
package fr.elnobex.neoness.app.viewmodel

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import fr.elnobex.neoness.data.database.NeonessDatabase
import fr.elnobex.neoness.data.model.Coach
import fr.elnobex.neoness.data.model.Machines
import fr.elnobex.neoness.data.model.MinimalMachine
import fr.elnobex.neoness.data.model.MinimalTraining
import fr.elnobex.neoness.data.model.StepType
import fr.elnobex.neoness.data.model.SuggestedExercise
import fr.elnobex.neoness.data.model.TrainingCategory
import fr.elnobex.neoness.data.model.TrainingRepetition
import fr.elnobex.neoness.data.model.User
import fr.elnobex.neoness.data.network.api.MachinesAPI
import fr.elnobex.neoness.data.network.common.NetworkEvent
import fr.elnobex.neoness.data.network.http.HttpClientManager
import fr.elnobex.neoness.data.repository.MachinesRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class MachinesViewModel(private val repository: MachinesRepository) : ViewModel() {

    /**
     * Errors raised here rather than by the repository, such as a missing id.
     */
    private val _appStates = MutableLiveData<NetworkEvent>()
    private val machineId = MutableLiveData<Int>()
    private val machineCode = MutableLiveData<String>()
    private val networkStatesFromRepository = repository.networkStates

    /** The machine whose suggestions are shown: the id asked for, or the machine a code found. */
    private val suggestionsMachineId = MediatorLiveData<Int>().apply {
        addSource(machineId) { value = it }
    }

    /**
     * Merges local and repository events into one stream, so whichever source changed last sets
     * the current value.
     */
    val networkStates: LiveData<NetworkEvent> = MediatorLiveData<NetworkEvent>().apply {
        this.addSource(_appStates) { value = it }
        this.addSource(networkStatesFromRepository) { value = it }
    }

    // A machine can be loaded either from its id or from its code
    val machines: LiveData<Machines> = MediatorLiveData<Machines>().apply {
        // switchMap detaches the previous fetch when a new id is posted, so results of a replaced
        // request no longer reach `machines`.
        val machineFromId = machineId.switchMap {
            liveData {
                repository.getMachinesDetails(it)?.let { machine ->
                    emit(machine)
                }
            }
        }
        addSource(machineFromId) {
            this.postValue(it)
        }
        val machineFromCode = machineCode.switchMap {
            liveData {
                repository.getMachinesDetails(it)?.let { machine ->
                    emit(machine)
                }
            }
        }
        addSource(machineFromCode) {
            this.postValue(it)
            // This source is active only while `machines` has an observer. Only then does a code
            // lookup push its machine's id into the suggestion lists.
            suggestionsMachineId.value = it.id
        }
    }

    suspend fun getAllMachines(jsonObject: JsonObject? = null): Flow<PagingData<MinimalMachine>> =
        repository.getAllMachines(jsonObject)

    fun fetchMachinesDetailsFromId(id: Int?) {
        if (id != null) {
            // postValue applies the id later on the main thread, so the fetch starts after this
            // call returns.
            machineId.postValue(id)
        } else {
            // A null id starts no fetch. Observers of `networkStates` receive an error instead.
            _appStates.postValue(NetworkEvent.Error())
        }
    }

    fun fetchMachinesDetailsFromCode(code: String) {
        // Each posted code starts a lookup of the full machine, and that lookup later sets the
        // suggestion id.
        machineCode.postValue(code)
    }

    /**
     * Fetches again whenever the suggestion id changes. A null repository result emits nothing, so
     * observers keep the previous list.
     */
    val suggestedTrainings: LiveData<List<MinimalTraining>> = suggestionsMachineId.switchMap {
        liveData {
            repository.getSuggestedTrainingForMachines(it)?.let { trainings -> emit(trainings) }
        }
    }

    fun getMachineByIdFromDB(machineId: Int, block: (Machines?) -> Unit) {
        viewModelScope.launch {
            block(repository.getMachineByIdFromDB(machineId))
        }
    }

    /**
     * Unlike the other readers, this one queries the DAO itself on Dispatchers.IO. The block then
     * runs on the main thread once the query ends.
     */
    fun getAllMachinesFromDB(jsonObject: JsonObject?, block: (List<MinimalMachine>) -> Unit) {
        viewModelScope.launch {
            block(withContext(Dispatchers.IO) { repository.mDatabase.getMachineDao().getMachinesByFilter(jsonObject) })
        }
    }

    fun getMachineExerciseByIdFromDB(machineId: Int, block: (List<SuggestedExercise>) -> Unit) {
        viewModelScope.launch {
            block(repository.getMachineExerciseByIdFromDB(machineId))
        }
    }

    fun getMachineTrainingByIdFromDB(machineId: Int, block: (List<MinimalTraining>) -> Unit) {
        viewModelScope.launch {
            block(repository.getMachineTrainingByIdFromDB(machineId))
        }
    }

    /**
     * Follows the same rule as `suggestedTrainings`: a new fetch for each id, and nothing is
     * emitted on a null result.
     */
    val suggestedExercises: LiveData<List<SuggestedExercise>> = suggestionsMachineId.switchMap {
        liveData {
            repository.getSuggestedExerciseForMachines(it)?.let { exercises -> emit(exercises) }
        }
    }

    /**
     * Builds its dependencies once, when the factory is constructed, and every view model it
     * creates reuses them.
     */
    class Factory(context: Context) : ViewModelProvider.NewInstanceFactory() {

        private val database: NeonessDatabase = NeonessDatabase.get(context)
        /**
         * The HTTP client is given the token, installation, user and filter DAOs from the same
         * database.
         */
        private val clientManager: HttpClientManager = HttpClientManager.get(
            database.getOAuthTokenDao(),
            database.getInstallationDao(),
            database.getUserDao(),
            database.getFilterDao(),
            database.getTrainingFilterDao())
        /**
         * The type adapters registered here decide how the listed types are parsed from API
         * responses.
         */
        private val service = Retrofit.Builder()
            .baseUrl("https://app.fitness-club.example/api/")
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
            .client(clientManager.client)
            .build()
            .create(MachinesAPI::class.java)
        private val repository = MachinesRepository.get(service, database)

        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Always returns a MachinesViewModel built on this factory's repository, whatever
            // modelClass is requested.
            return MachinesViewModel(repository) as T
        }
    }
}
