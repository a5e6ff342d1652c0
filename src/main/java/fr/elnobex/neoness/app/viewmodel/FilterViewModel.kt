/*
 * Holds a user's filter choices for several listing screens, serves the option lists they pick
 * from, and saves those choices through FilterRepository. Paged option lists come back as flows
 * cached in viewModelScope, while the non-paged fetchers launch a coroutine and hand their result
 * to a callback. The selection sets are shared, mutable state: the UI fills them, then a
 * createOrUpdate method copies them with toList at that moment into a FilterEntity or
 * TrainingFilterEntity and saves it without waiting. Network events from the ViewModel and the
 * repository are merged into one LiveData, and the nested Factory builds the repository with two
 * Retrofit services.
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
import fr.elnobex.neoness.data.database.scheme.FilterEntity
import fr.elnobex.neoness.data.database.scheme.TrainingFilterEntity
import fr.elnobex.neoness.data.model.Coach
import fr.elnobex.neoness.data.model.MinimalMachine
import fr.elnobex.neoness.data.model.ProfilingClub
import fr.elnobex.neoness.data.model.ProfilingItem
import fr.elnobex.neoness.data.model.StepType
import fr.elnobex.neoness.data.model.TrainingCategory
import fr.elnobex.neoness.data.model.TrainingRepetition
import fr.elnobex.neoness.data.model.User
import fr.elnobex.neoness.data.network.api.MachinesAPI
import fr.elnobex.neoness.data.network.api.ProfilingApi
import fr.elnobex.neoness.data.network.common.NetworkEvent
import fr.elnobex.neoness.data.network.http.HttpClientManager
import fr.elnobex.neoness.data.network.http.getFrom
import fr.elnobex.neoness.data.repository.FilterRepository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class FilterViewModel(
    private val repository: FilterRepository
) : ViewModel() {

    private val _appStates = MutableLiveData<NetworkEvent>()
    /**
     * Whichever source emits last sets the value. A MediatorLiveData only watches its sources
     * while it has an active observer, so events sent while nothing observes are not forwarded.
     */
    val networkStates: LiveData<NetworkEvent> = MediatorLiveData<NetworkEvent>().apply {
        addSource(_appStates) {
            value = it
        }
        addSource(repository.networkStates) {
            value = it
        }
    }

    /**
     * The selection sets are shared with the UI and read only when a createOrUpdate method runs,
     * so they must be filled before it is called. As sets, they keep an item once even if it is
     * added twice; the var sets can also be replaced wholesale.
     */
    val selectedClubs = mutableSetOf<ProfilingClub>()
    val selectedBodyZones = mutableSetOf<ProfilingItem>()
    val selectedGoals = mutableSetOf<ProfilingItem>()
    val selectedMachines = mutableSetOf<MinimalMachine>()
    var selectedSports = mutableSetOf<ProfilingItem>()
    var selectedSpecialities = mutableSetOf<ProfilingItem>()
    var selectedPlaces = mutableSetOf<ProfilingItem>()
    val selectedActivities = mutableSetOf<ProfilingItem>()
    var selectedDuration = mutableSetOf<ProfilingItem>()

    /**
     * When isClubFilterApplied is false, each filter is saved with clubs set to null rather than
     * an empty list, even if selectedClubs holds items.
     */
    var isFilterApplied: Boolean = false
    var isClubFilterApplied: Boolean = false
    var selectedLevel = 0
    /**
     * Used as the roomId of every TrainingFilterEntity saved by
     * createOrUpdateTrainingFilterEntity, so it must be set before that call.
     */
    var selectedTrainingCategoryIdFromDb = 0
    /**
     * Saved unchanged as the schedule of group and free group filters; it starts at -1 and the
     * other filter kinds store null instead.
     */
    var filterSchedule: Long = -1
    var hasEquipment: Boolean = true

    private val _sports = MutableLiveData<Map<ProfilingItem, Boolean>>()
    val sports: LiveData<Map<ProfilingItem, Boolean>> = _sports


    /**
     * cachedIn ties the paging cache to viewModelScope, so it is dropped when the ViewModel is
     * cleared. Each call builds and caches a new flow, so a screen should keep the returned flow
     * rather than call again on every redraw.
     */
    suspend fun fetchClubs(filterQuery: String? = null): Flow<PagingData<ProfilingClub>> {
        return repository.getClubs(filterQuery).cachedIn(viewModelScope)
    }

    suspend fun fetchBodyZones(filterQuery: String? = null): Flow<PagingData<ProfilingItem>> {
        return repository.getBodyZones(filterQuery).cachedIn(viewModelScope)
    }

    /**
     * viewModelScope runs on the main thread, so the block can update views directly. If the
     * ViewModel is cleared before the repository returns, the coroutine is cancelled and the block
     * is never called.
     */
    fun fetchActivities(
        filterQuery: String? = null,
        block: (selectedActivities: List<ProfilingItem>) -> Unit
    ) {
        viewModelScope.launch {
            val activities = repository.getActivities(filterQuery)
            block(activities)
        }
    }

    suspend fun fetchGoals(
        filterQuery: String? = null,
        isFromPrograms: Boolean = false
    ): Flow<PagingData<ProfilingItem>> {
        return repository.getGoals(filterQuery, isFromPrograms).cachedIn(viewModelScope)
    }

    fun fetchDurationFromDB(block: (durationFromBDD: List<ProfilingItem>) -> Unit) {
        viewModelScope.launch {
            val duration = repository.fetchDurationFromDB()
            block(duration)
        }
    }

    fun fetchSports(
        filterQuery: String? = null,
        block: (selectedSportsList: List<ProfilingItem>) -> Unit
    ) {

        viewModelScope.launch {
            val sports = repository.getSports(filterQuery)
            block(sports)
        }
    }

    fun fetchSportsFromDB(
        filterQuery: String? = null,
        block: (selectedSportsList: List<ProfilingItem>) -> Unit
    ) {

        viewModelScope.launch {
            val sports = repository.getSportsFromDB(filterQuery)
            block(sports)
        }
    }

    suspend fun fetchTrainingPlaces(filterQuery: String? = null): Flow<PagingData<ProfilingItem>> {
        return repository.getTrainingPlaces(filterQuery).cachedIn(viewModelScope)
    }

    //Machine Filter
    suspend fun fetchMachines(
        filterQuery: String? = null,
        jsonObject: JsonObject? = null
    ): Flow<PagingData<MinimalMachine>> {
        return repository.getAllMachines(filterQuery, jsonObject).cachedIn(viewModelScope)
    }

    /**
     * A machine filter saves clubs (subject to isClubFilterApplied), body zones, goals, sports and
     * level. The machine, activity, duration, place, speciality and schedule fields are stored as
     * null.
     */
    fun createOrUpdateMachineFilterEntity() {
        val clubs = if (isClubFilterApplied) selectedClubs else null
        insertOrUpdateFilterEntity(
            FilterEntity(
                FilterType.Machine.filterType,
                clubs?.toList(),
                selectedBodyZones.toList(),
                selectedGoals.toList(),
                selectedSports.toList(),
                machines = null,
                activities = null,
                durations = null,
                places = null,
                specialities = null,
                schedule = null,
                level = selectedLevel,
            )
        )
    }

    //Exercise Filter
    fun createOrUpdateExerciseFilterEntity() {
        val clubs = if (isClubFilterApplied) selectedClubs else null
        insertOrUpdateFilterEntity(
            FilterEntity(
                FilterType.Exercise.filterType,
                clubs?.toList(),
                selectedBodyZones.toList(),
                selectedGoals.toList(),
                selectedSports.toList(),
                selectedMachines.toList(),
                activities = null,
                durations = null,
                places = null,
                specialities = null,
                schedule = null,
                level = selectedLevel,
            )
        )
    }

    /**
     * A group course filter saves clubs, goals, activities, schedule and level. Body zones, sports
     * and the other lists are null.
     */
    fun createOrUpdateGroupTrainingFilterEntity() {
        val clubs = if (isClubFilterApplied) selectedClubs else null
        insertOrUpdateFilterEntity(
            FilterEntity(
                FilterType.GroupCourse.filterType,
                clubs?.toList(),
                bodyZones = null,
                goals = selectedGoals.toList(),
                sports = null,
                machines = null,
                activities = selectedActivities.toList(),
                durations = null,
                places = null,
                specialities = null,
                schedule = filterSchedule,
                level = selectedLevel,
            )
        )
    }

    /**
     * A free group course filter saves only clubs and schedule; level is null here, unlike the
     * other filter kinds.
     */
    fun createOrUpdateFreeGroupTrainingFilterEntity() {
        val clubs = if (isClubFilterApplied) selectedClubs else null
        insertOrUpdateFilterEntity(
            FilterEntity(
                FilterType.FreeGroupCourse.filterType,
                clubs?.toList(),
                bodyZones = null,
                goals = null,
                sports = null,
                machines = null,
                activities = null,
                durations = null,
                places = null,
                specialities = null,
                schedule = filterSchedule,
                level = null
            )
        )
    }

    /**
     * First adds the item to one set chosen by categoryType, then saves a snapshot of all sets.
     * For example, categoryType 2 with item X puts X in selectedSports and saves an entity with id
     * X.id, name X.name, trainingType 2 and roomId selectedTrainingCategoryIdFromDb. A value
     * outside 1 to 5 changes no set, but an entity is still saved with that trainingType.
     * selectedSpecialities is saved but never added to here.
     */
    fun createOrUpdateTrainingFilterEntity(
        categoryType: Int,
        filterItem: ProfilingItem
    ) {
        when (categoryType) {
            1 -> selectedGoals.add(filterItem)
            2 -> selectedSports.add(filterItem)
            3 -> selectedBodyZones.add(filterItem)
            4 -> selectedDuration.add(filterItem)
            5 -> selectedPlaces.add(filterItem)
        }
        insertOrUpdateTrainingFilterEntity(
            TrainingFilterEntity(
                roomId = selectedTrainingCategoryIdFromDb,
                id = filterItem.id,
                name = filterItem.name,
                activities = null,
                bodyZones = selectedBodyZones.toList(),
                goals = selectedGoals.toList(),
                sports = selectedSports.toList(),
                clubs = null,
                durations = selectedDuration.toList(),
                places = selectedPlaces.toList(),
                specialities = selectedSpecialities.toList(),
                schedule = null,
                machines = null,
                level = selectedLevel,
                trainingType = categoryType,
            )
        )
    }

    /**
     * Nothing is sent back to the caller, so a screen that reads the filter right after saving may
     * see the older record. It should observe the LiveData from fetchFilterFromDatabaseLiveData
     * instead.
     */
    private fun insertOrUpdateFilterEntity(filterEntity: FilterEntity) {
        viewModelScope.launch {
            repository.insertFilter(filterEntity)
        }
    }

    /**
     * The repository call happens in a coroutine, so the LiveData reaches the caller through the
     * block rather than as a return value. Observing it keeps reporting later saves of the same
     * filterType.
     */
    fun fetchFilterFromDatabaseLiveData(
        filterType: String,
        block: (filterEntity: LiveData<FilterEntity?>) -> Unit
    ) {
        viewModelScope.launch {
            val liveDataFilter = repository.getFilterFromDatabase(filterType)
            block(liveDataFilter)
        }
    }

    /**
     * One-shot read: the block gets the entity as it is at that moment, or null if none is stored
     * for filterType.
     */
    fun fetchFilterFromDatabase(
        filterType: String,
        block: (filterEntity: FilterEntity?) -> Unit
    ) {
        viewModelScope.launch {
            val filter = repository.getFilterEntityFromDatabase(filterType)
            block(filter)
        }
    }

    /**
     * The repository is built once when the factory is created. Both services share the base URL,
     * the HTTP client from HttpClientManager and the same Gson adapters, including one from
     * User.Companion that Gson uses for every Boolean it reads. Retrofit requires the base URL to
     * end with a slash.
     */
    class Factory(context: Context) : ViewModelProvider.NewInstanceFactory() {
        private val repository = FilterRepository.get(
            NeonessDatabase.get(context),
            HttpClientManager.getFrom(context).let {
                // Fails early with IllegalArgumentException if the service type is not an
                // interface, since Retrofit can only create implementations of interfaces.
                if (!ProfilingApi::class.java.isInterface) throw IllegalArgumentException()
                Retrofit.Builder()
                    .baseUrl("https://app.example/api/")
                    .addConverterFactory(
                        GsonConverterFactory.create(
                            GsonBuilder()
                                .registerTypeAdapter(
                                    TrainingCategory::class.java,
                                    TrainingCategory.Companion
                                )
                                .registerTypeAdapter(StepType::class.java, StepType.Companion)
                                .registerTypeAdapter(Boolean::class.java, User.Companion)
                                .registerTypeAdapter(Coach::class.java, Coach.Companion)
                                .registerTypeAdapter(
                                    TrainingRepetition::class.java,
                                    TrainingRepetition.Companion
                                )
                                .create()
                        )
                    )
                    .client(it.client)
                    .build()
                    .create(ProfilingApi::class.java)
            },
            HttpClientManager.getFrom(context).let {
                if (!MachinesAPI::class.java.isInterface) throw IllegalArgumentException()
                Retrofit.Builder()
                    .baseUrl("https://app.example/api/")
                    .addConverterFactory(
                        GsonConverterFactory.create(
                            GsonBuilder()
                                .registerTypeAdapter(
                                    TrainingCategory::class.java,
                                    TrainingCategory.Companion
                                )
                                .registerTypeAdapter(StepType::class.java, StepType.Companion)
                                .registerTypeAdapter(Boolean::class.java, User.Companion)
                                .registerTypeAdapter(Coach::class.java, Coach.Companion)
                                .registerTypeAdapter(
                                    TrainingRepetition::class.java,
                                    TrainingRepetition.Companion
                                )
                                .create()
                        )
                    )
                    .client(it.client)
                    .build()
                    .create(MachinesAPI::class.java)
            }
        )

        /**
         * modelClass is ignored and the result is cast unchecked, so this factory must only be
         * asked for FilterViewModel; any other class fails with a ClassCastException where the
         * result is used.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            FilterViewModel(repository) as T
    }

    //TrainingFilterEntity
    private fun insertOrUpdateTrainingFilterEntity(filterEntity: TrainingFilterEntity) {
        viewModelScope.launch {
            repository.insertTrainingFilter(filterEntity)
        }
    }

    /**
     * A training filter is found by both the id and the filterType, so the same id saved with
     * another trainingType is a separate record.
     */
    fun fetchTrainingFilterLiveDataFromDatabase(
        id: Int,
        filterType: Int,
        block: (filterEntity: LiveData<TrainingFilterEntity?>) -> Unit
    ) {
        viewModelScope.launch {
            val liveDataFilter = repository.getTrainingFilterFromDatabase(id, filterType)
            block(liveDataFilter)
        }
    }

    fun fetchTrainingFilterFromDatabase(
        id: Int,
        filterType: Int,
        block: (filterEntity: TrainingFilterEntity?) -> Unit
    ) {
        viewModelScope.launch {
            val filter = repository.getTrainingFilterEntityFromDatabase(id, filterType)
            block(filter)
        }
    }

    /**
     * Hands every stored training filter to the block in one list, whatever its type or room id.
     */
    fun fetchAllTrainingFilterFromDatabase(
        block: (listfilters: List<TrainingFilterEntity>) -> Unit
    ) {
        viewModelScope.launch {
            val list = repository.getAllTrainingFilters()
            block(list)
        }
    }
}
