/*
 * Declares filter data operations. It reads and saves filter and training-filter records, and
 * loads sports, activities, body zones, goals, training places, clubs, durations and machines as
 * lists or paged flows. networkStates exposes network events to observers. Instances are built by
 * the companion's create, which validates its three arguments and returns a FilterRepositoryImpl.
 */
package fr.elnobex.neoness.data.repository

import androidx.lifecycle.LiveData
import androidx.paging.PagingData

import com.google.gson.JsonObject

import fr.elnobex.neoness.data.database.NeonessDatabase
import fr.elnobex.neoness.data.database.scheme.FilterEntity
import fr.elnobex.neoness.data.database.scheme.TrainingFilterEntity
import fr.elnobex.neoness.data.model.MinimalMachine
import fr.elnobex.neoness.data.model.ProfilingClub
import fr.elnobex.neoness.data.model.ProfilingItem
import fr.elnobex.neoness.data.network.api.MachinesAPI
import fr.elnobex.neoness.data.network.api.ProfilingApi
import fr.elnobex.neoness.data.network.common.NetworkEvent
import fr.elnobex.neoness.data.utility.Provider

import kotlinx.coroutines.flow.Flow

interface FilterRepository {
    /**
     * Typed as LiveData, not MutableLiveData, so callers of the interface can observe events but
     * cannot post them.
     */
    val networkStates: LiveData<NetworkEvent>

    /**
     * Observable form of the lookup by type; getFilterEntityFromDatabase returns the same nullable
     * entity once, from a coroutine.
     */
    fun getFilterFromDatabase(type : String): LiveData<FilterEntity?>
    suspend fun getFilterEntityFromDatabase(type : String): FilterEntity?
    fun getTrainingFilterFromDatabase(id : Int, filterTrainingType : Int): LiveData<TrainingFilterEntity?>
    suspend fun getSportsFromDB(filterQuery: String?): List<ProfilingItem>
    suspend fun getTrainingPlaces(filterQuery: String?): Flow<PagingData<ProfilingItem>>
    suspend fun getClubs(filterQuery: String?): Flow<PagingData<ProfilingClub>>
    suspend fun getAllTrainingFilters(): List<TrainingFilterEntity>
    suspend fun getTrainingFilterEntityFromDatabase(id: Int, filterTrainingType: Int): TrainingFilterEntity?
    suspend fun insertTrainingFilter(filterEntity: TrainingFilterEntity)
    suspend fun fetchDurationFromDB(): List<ProfilingItem>

    suspend fun getSports(filterQuery: String?): List<ProfilingItem>
    suspend fun getActivities(filterQuery: String?): List<ProfilingItem>
    suspend fun getBodyZones(filterQuery: String?): Flow<PagingData<ProfilingItem>>
    /**
     * isFromPrograms defaults to false, so callers that do not deal with programs can omit it.
     */
    suspend fun getGoals(filterQuery: String?, isFromPrograms: Boolean = false): Flow<PagingData<ProfilingItem>>
    suspend fun getAllMachines(filterQuery: String?, requestBody: JsonObject?): Flow<PagingData<MinimalMachine>>

    suspend fun insertFilter(filterEntity: FilterEntity)

    companion object : Provider<FilterRepository>() {
        // Expects the database, the profiling API and the machines API, in that order
        override fun create(args: Array<out Any?>): FilterRepository {
            // The count is checked before any index is read, so a call with two arguments fails
            // here with IllegalArgumentException rather than going out of bounds.
            require(args.size == 3) { "args size must be 3" }
            // The safe cast turns a null or wrongly typed argument into an
            // IllegalArgumentException naming its position, instead of a ClassCastException.
            val database = args[0] as? NeonessDatabase
                ?: throw IllegalArgumentException("args[0] is not NeonessDatabase")
            val profilingApi = args[1] as? ProfilingApi
                ?: throw IllegalArgumentException("args[1] is not ProfilingApi")
            val machinesAPI = args[2] as? MachinesAPI
                ?: throw IllegalArgumentException("args[2] is not MachinesAPI")

            return FilterRepositoryImpl(database, profilingApi, machinesAPI)
        }
    }
}
