/*
 * Connects screens to the program repository, turning each request into a coroutine on
 * viewModelScope whose non-null result goes to a caller-supplied callback. The nested Factory
 * builds one Retrofit-backed repository, and every view model it creates shares it. Network events
 * from the view model and from the repository are merged into one observable stream. Submitted
 * goals drive a paged program list that restarts whenever the goals change.
 */
package fr.elnobex.neoness.app.viewmodel

import android.content.Context
import androidx.core.os.bundleOf
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.asFlow
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.google.gson.GsonBuilder
import fr.elnobex.neoness.app.ui.NeonessApplication
import fr.elnobex.neoness.data.model.Coach
import fr.elnobex.neoness.data.model.ProfilingItem
import fr.elnobex.neoness.data.model.Program
import fr.elnobex.neoness.data.model.ProgramSchedule
import fr.elnobex.neoness.data.model.StepType
import fr.elnobex.neoness.data.model.TrainingCategory
import fr.elnobex.neoness.data.model.TrainingRepetition
import fr.elnobex.neoness.data.model.User
import fr.elnobex.neoness.data.network.api.ProgramApi
import fr.elnobex.neoness.data.network.common.NetworkEvent
import fr.elnobex.neoness.data.network.http.HttpClientManager
import fr.elnobex.neoness.data.network.http.getFrom
import fr.elnobex.neoness.data.repository.ProgramRepository
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.launch
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ProgramViewModel(private val repository: ProgramRepository) : ViewModel() {

    class Factory(context: Context) : ViewModelProvider.NewInstanceFactory() {
        private val repository: ProgramRepository

        init {
            val manager = HttpClientManager.getFrom(context)
            // Fails with IllegalArgumentException before Retrofit is built if ProgramApi is not an
            // interface.
            require(ProgramApi::class.java.isInterface)
            repository = ProgramRepository[Retrofit.Builder()
                .baseUrl("https://app.fitness-coach.example/api/")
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
                .client(manager.client)
                .build()
                .create(ProgramApi::class.java)]
        }

        /**
         * The cast is unchecked, so whatever class is requested, a ProgramViewModel holding this
         * factory's repository is returned.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>) = ProgramViewModel(repository) as T
    }

    // Event
    private val _appStates = MutableLiveData<NetworkEvent>()
    /**
     * Whichever source emitted last sets the value; the mediator forwards events only while it has
     * active observers.
     */
    val networkEvent: LiveData<NetworkEvent> = MediatorLiveData<NetworkEvent>().apply {
        addSource(_appStates) { event -> value = event }
        addSource(repository.networkEvents) { event -> value = event }
    }

    // Goals
    private val _goals = MutableLiveData<List<ProfilingItem>>(emptyList())
    /**
     * Starts as an empty list, so the first collection of currentPrograms requests programs for no
     * goals before any goals are submitted.
     */
    private val goals: LiveData<List<ProfilingItem>> = _goals

    /**
     * flatMapLatest cancels the previous repository flow when new goals arrive, and cachedIn keeps
     * the loaded pages for new collectors until the view model is cleared.
     */
    @ExperimentalCoroutinesApi
    val currentPrograms = goals.asFlow().flatMapLatest {
        repository.getPrograms(it)
    }.cachedIn(viewModelScope)

    /**
     * postValue may be called from any thread; if several posts happen before the main thread
     * runs, only the last list reaches currentPrograms.
     */
    fun submitGoals(goals: List<ProfilingItem>) {
        _goals.postValue(goals)
    }

    /**
     * A null result from the repository skips the callback, so callers get no signal on failure;
     * clearing the view model cancels the coroutine and the callback.
     */
    fun fetchCurrentProgram(block: (Program) -> Unit) {
        viewModelScope.launch {
            repository.getCurrentProgram()?.let(block)
        }
    }

    /**
     * Each call builds a new cached flow rather than reusing an earlier one.
     */
    suspend fun fetchCustomisedPrograms() = repository.getPrograms(isCustomised = true).cachedIn(viewModelScope)

    fun fetchProgram(id: Int, block: (Program) -> Unit) {
        viewModelScope.launch {
            repository.getProgram(id)?.let(block)
        }
    }

    fun fetchProgramSchedule(id: Int, order: Int, block: (List<ProgramSchedule>) -> Unit) {
        viewModelScope.launch {
            repository.fetchProgramSchedule(id, order)?.let(block)
        }
    }

    fun startProgramToFollow(id: Int, block: (Program) -> Unit) {
        viewModelScope.launch {
            repository.startProgramToFollow(id)?.let(block)
        }
    }

    fun stopFollowingProgram(id: Int, block: (Program) -> Unit) {
        viewModelScope.launch {
            repository.stopFollowingProgram(id)?.let(block)
        }
    }

    fun changeProgram(id: Int, oldId: Int, newId: Int, block: (List<ProgramSchedule>) -> Unit) {
        viewModelScope.launch {
            repository.changeProgram(id, oldId, newId)?.let(block)
        }
    }

    fun addOrRemoveFavoriteProgram(p: Any, block: (Boolean) -> Unit) {
        // Logs the analytics event when p is not a Program or is not yet a favorite, that is, when
        // adding rather than removing.
        if (p !is Program || !p.isFavorite)
            NeonessApplication.analyticsFirebaseEvent(
                "favori", bundleOf(
                    "favori_name" to (if (p is Program) p.name else ""),
                    "favori_type" to "programme"
                )
            )
        viewModelScope.launch {
            // A non-Program argument is sent to the repository as id 0.
            block(repository.toggleProgramFavorite(if (p is Program) p.id else 0))
        }
    }

    fun fetchFavoriteProgram(isNetworkAvailable: Boolean, block: (List<Program>) -> Unit) {
        // Without network nothing is launched and the callback is never called.
        if (isNetworkAvailable) {
            viewModelScope.launch {
                repository.getFavoritePrograms()?.let(block)
            }
        }
    }

    fun fetchLockedPrograms(block: (List<Program>) -> Unit) {
        viewModelScope.launch {
            repository.getLockedPrograms()?.let(block)
        }
    }

    suspend fun getFavoriteProgramsPaging() = repository.getFavoriteProgramPaging().cachedIn(viewModelScope)
}
