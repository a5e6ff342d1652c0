/*
 * Holds the state of a step-by-step profiling flow. Goals, motivations, training places and sports
 * are loaded once from the repository and kept in maps that mark each item selected when the
 * stored user already lists the same id, and the screens then edit those maps. The user comes from
 * the database through a MediatorLiveData, and repository network errors become one-shot Event
 * values. saveProfiling sends every selection, the frequency, clubs, level and schedule, and on
 * success sets the profiling-done flag in shared preferences before running the caller's callback.
 */
package fr.elnobex.neoness.app.viewmodel

import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import fr.elnobex.neoness.data.database.NeonessDatabase
import fr.elnobex.neoness.data.database.scheme.NeonessUser
import fr.elnobex.neoness.data.database.scheme.UserClubEntity
import fr.elnobex.neoness.data.model.ProfilingClub
import fr.elnobex.neoness.data.model.ProfilingItem
import fr.elnobex.neoness.data.model.ProfilingLevel
import fr.elnobex.neoness.data.model.ScheduleDay
import fr.elnobex.neoness.data.model.toProfilingGoal
import fr.elnobex.neoness.data.model.toProfilingMotivation
import fr.elnobex.neoness.data.model.toProfilingPlaces
import fr.elnobex.neoness.data.model.toProfilingSports
import fr.elnobex.neoness.data.network.api.ProfilingApi
import fr.elnobex.neoness.data.network.common.NetworkEvent
import fr.elnobex.neoness.data.network.http.HttpClientManager
import fr.elnobex.neoness.data.network.http.createApi
import fr.elnobex.neoness.data.network.http.getFrom
import fr.elnobex.neoness.data.repository.ProfilingRepository
import fr.elnobex.neoness.data.utility.Event
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

class ProfilingViewModel(
    private val preferences: SharedPreferences,
    private val repository: ProfilingRepository
) : ViewModel() {
    /**
     * Only non-null users are forwarded, so user keeps its last value when the database emits
     * null.
     */
    var _user: MediatorLiveData<NeonessUser> = MediatorLiveData()
    val user: LiveData<NeonessUser> = _user
    var selectedLevel: Int = 0

    val networkEvents: LiveData<NetworkEvent> = repository.networkEvent
    val error: MediatorLiveData<Event<Int>> = MediatorLiveData()

    /**
     * Each map is keyed by item with true meaning checked. The setter is private, so only the
     * fetch functions replace a map, while callers toggle entries in place.
     */
    var selectedGoals: MutableMap<ProfilingItem, Boolean> = mutableMapOf()
        private set
    var selectedMotivations: MutableMap<ProfilingItem, Boolean> = mutableMapOf()
        private set
    var selectedTrainingPlaces: MutableMap<ProfilingItem, Boolean> = mutableMapOf()
        private set
    var selectedSports: MutableMap<ProfilingItem, Boolean> = mutableMapOf()
        private set
    var frequency: Int = 2
    val selectedClubs: MutableSet<ProfilingClub> = mutableSetOf()

    /**
     * Unlike the other lists, goals starts out holding the empty selectedGoals map rather than no
     * value.
     */
    private var _goals: MutableLiveData<Map<ProfilingItem, Boolean>> =
        MutableLiveData(selectedGoals)
    val goals: LiveData<Map<ProfilingItem, Boolean>> = _goals
    private var _motivations: MutableLiveData<Map<ProfilingItem, Boolean>> = MutableLiveData()
    val motivations: LiveData<Map<ProfilingItem, Boolean>> = _motivations
    private var _trainingPlaces: MutableLiveData<Map<ProfilingItem, Boolean>> = MutableLiveData()
    val trainingPlaces: LiveData<Map<ProfilingItem, Boolean>> = _trainingPlaces
    private var _sports: MutableLiveData<Map<ProfilingItem, Boolean>> = MutableLiveData()
    val sports: LiveData<Map<ProfilingItem, Boolean>> = _sports
    private var _levels: MutableLiveData<List<ProfilingLevel>> = MutableLiveData()
    val levels: LiveData<List<ProfilingLevel>> = _levels
    var scheduler: List<ScheduleDay> = listOf()

    val _mainClub: MutableLiveData<ProfilingClub?> = MutableLiveData()
    val mainClub: LiveData<ProfilingClub?> = _mainClub

    init {
        _user.apply {
            addSource(repository.fetchUserFromDatabase()) { user ->
                if (user != null) {
                    postValue(user)
                }
            }
        }

        // Only NetworkEvent.Error reaches error, and its res is wrapped in an Event. Other network
        // events are ignored here.
        error.addSource(networkEvents) { event ->
            if (event is NetworkEvent.Error)
                error.postValue(Event(event.res))
        }
    }

    /**
     * A non-empty map means the list was already loaded, so it is reposted with the user's edits
     * kept. Otherwise items are fetched and pre-checked against user.value at that moment. If the
     * user has not been delivered yet, every item maps to false. The posted map is the one built
     * here, while selectedGoals gets a mutable copy, so later toggles show up in goals only after
     * the next fetchGoals.
     */
    fun fetchGoals() {
        viewModelScope.launch {
            val selectedGoals = selectedGoals
            if (selectedGoals.isNotEmpty()) {
                _goals.postValue(selectedGoals)
            } else {
                _goals.postValue(
                    repository.getGoals().associateWith {
                        this@ProfilingViewModel.isProfilingGoalExists(it)
                    }.also {
                        this@ProfilingViewModel.selectedGoals = it.toMutableMap()
                    }
                )
            }
        }
    }

    /**
     * A null user or null goal list becomes an empty list, giving false. For example, stored goal
     * ids 3 and 7 and an item with id 7 give true.
     */
    private fun isProfilingGoalExists(profilingItem: ProfilingItem): Boolean =
        user.value?.profilingGoals?.toProfilingGoal().orEmpty().any { it.id == profilingItem.id }

    private fun isProfilingMotivationExists(profilingItem: ProfilingItem): Boolean =
        user.value?.motivations?.toProfilingMotivation().orEmpty()
            .any { it.id == profilingItem.id }

    private fun isProfilingPlacesExists(profilingItem: ProfilingItem): Boolean =
        user.value?.trainingPlaces?.toProfilingPlaces().orEmpty()
            .any { it.id == profilingItem.id }

    private fun isProfilingSportsExists(profilingItem: ProfilingItem): Boolean =
        user.value?.sports?.toProfilingSports().orEmpty().any { it.id == profilingItem.id }

    /**
     * Same reuse-or-load pattern as fetchGoals, applied to motivations.
     */
    fun fetchMotivations() {
        viewModelScope.launch {
            val selectedMotivations = selectedMotivations
            if (selectedMotivations.isNotEmpty()) {
                _motivations.postValue(selectedMotivations)
            } else {
                _motivations.postValue(
                    repository.getMotivations().associateWith {
                        this@ProfilingViewModel.isProfilingMotivationExists(it)
                    }.also {
                        this@ProfilingViewModel.selectedMotivations = it.toMutableMap()
                    }
                )
            }
        }
    }

    /**
     * Same reuse-or-load pattern, matching against the user's training places.
     */
    fun fetchTrainingPlaces() {
        viewModelScope.launch {
            val selectedPlaces = selectedTrainingPlaces
            if (selectedPlaces.isNotEmpty()) {
                _trainingPlaces.postValue(selectedPlaces)
            } else {
                _trainingPlaces.postValue(
                    repository.getTrainingPlaces().associateWith {
                        this@ProfilingViewModel.isProfilingPlacesExists(it)
                    }.also {
                        this@ProfilingViewModel.selectedTrainingPlaces = it.toMutableMap()
                    }
                )
            }
        }
    }

    /**
     * Same reuse-or-load pattern, matching against the user's sports.
     */
    fun fetchSports() {
        viewModelScope.launch {
            val sports = selectedSports
            if (sports.isNotEmpty()) {
                _sports.postValue(sports)
            } else {
                _sports.postValue(
                    repository.getSports().associateWith {
                        this@ProfilingViewModel.isProfilingSportsExists(it)
                    }.also {
                        this@ProfilingViewModel.selectedSports = it.toMutableMap()
                    }
                )
            }
        }
    }

    /**
     * Reloads on every call, with no reuse of an earlier result.
     */
    fun fetchMainClub() {
        viewModelScope.launch {
            _mainClub.postValue(repository.getMainClub())
        }
    }

    /**
     * cachedIn keeps loaded pages for the life of viewModelScope. Each call builds a new cached
     * flow, so a screen should collect a single returned flow.
     */
    fun fetchClubs(): Flow<PagingData<ProfilingClub>> =
        repository.getClubs().cachedIn(viewModelScope)

    fun fetchLevels() {
        viewModelScope.launch {
            _levels.postValue(repository.getLevels())
        }
    }

    /**
     * Sends the current field values as they stand, with frequency 2 and selectedLevel 0 unless a
     * screen changed them. block runs only when the repository returns true, and a false result
     * does nothing here.
     */
    fun saveProfiling(block: () -> Unit) {
        viewModelScope.launch {
            val result = repository.saveProfiling(
                selectedGoals,
                selectedMotivations,
                selectedTrainingPlaces,
                selectedSports,
                frequency,
                selectedClubs,
                selectedLevel,
                scheduler
            )

            if (result) {
                // This is the same key and file that updatePreferenceAfterSkipProfiling writes, so
                // saving and skipping leave the same flag.
                val editor = preferences.edit()
                editor.putBoolean("is_done_profiling", true)
                editor.apply()
                block()
            }
        }
    }

    /**
     * Marks profiling as done without sending anything to the repository.
     */
    fun updatePreferenceAfterSkipProfiling() {
        val editor = preferences.edit()
        editor.putBoolean("is_done_profiling", true)
        editor.apply()
    }

    /**
     * The preferences and repository are created once per factory and shared by every model it
     * creates.
     */
    class Factory(context: Context) : ViewModelProvider.NewInstanceFactory() {
        private val preferences =
            context.getSharedPreferences("user_shared_preference", Context.MODE_PRIVATE)
        private val repository = ProfilingRepository.get(
            NeonessDatabase.get(context),
            HttpClientManager.getFrom(context).createApi<ProfilingApi>()
        )

        /**
         * modelClass is ignored, so this factory always returns a ProfilingViewModel whatever
         * class is requested.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            //noinspection UNCHECKED_CAST
            return ProfilingViewModel(preferences, repository) as T
        }
    }

    /**
     * block receives the repository result inside viewModelScope, so it is not called if the view
     * model is cleared before the fetch finishes.
     */
    fun fetchUserClubs(block: (List<UserClubEntity>) -> Unit) {
        viewModelScope.launch {
            block(repository.fetchUserClub())
        }
    }
}
