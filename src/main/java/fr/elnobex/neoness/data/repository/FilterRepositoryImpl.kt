/*
 * Supplies filter choices and saved filter selections, drawing on the profiling and machines
 * network APIs and on the local database. Paged lists are built as Pager flows whose data sources
 * receive the shared _networkStates holder, so they report loading and errors themselves. Sports
 * and activities are fetched in a single request and report through the same holder here. Database
 * work is moved to Dispatchers.IO, except the two LiveData getters, which hand back the DAO's
 * observable directly. Every network-backed call writes into one shared networkStates stream, so
 * observers see whichever event was posted last, whatever call posted it.
 */
package fr.elnobex.neoness.data.repository

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import com.google.gson.JsonObject
import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.database.NeonessDatabase
import fr.elnobex.neoness.data.database.scheme.FilterEntity
import fr.elnobex.neoness.data.database.scheme.TrainingFilterEntity
import fr.elnobex.neoness.data.model.MinimalMachine
import fr.elnobex.neoness.data.model.ProfilingClub
import fr.elnobex.neoness.data.model.ProfilingItem
import fr.elnobex.neoness.data.network.api.MachinesAPI
import fr.elnobex.neoness.data.network.api.ProfilingApi
import fr.elnobex.neoness.data.network.common.ApiException
import fr.elnobex.neoness.data.network.common.NetworkEvent
import fr.elnobex.neoness.data.network.pagination.AllMachinesDataSource
import fr.elnobex.neoness.data.network.pagination.BodyZonesDataSource
import fr.elnobex.neoness.data.network.pagination.ClubsFilterDataSource
import fr.elnobex.neoness.data.network.pagination.GoalsDataSource
import fr.elnobex.neoness.data.network.pagination.TrainingPlacesDataSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import fr.elnobex.neoness.data.network.common.unwrapSuccess
import fr.elnobex.neoness.data.network.common.unwrapApiError
import fr.elnobex.neoness.data.network.common.unwrapError

internal class FilterRepositoryImpl constructor(
    private val database: NeonessDatabase,
    private val api: ProfilingApi,
    private val machinesApi: MachinesAPI
):
    FilterRepository  {

    /**
     * Written here and by the paging data sources it is passed to; callers only get the read-only
     * networkStates view.
     */
    private val _networkStates = MutableLiveData<NetworkEvent>()
    override val networkStates: LiveData<NetworkEvent>
        get() = _networkStates

    override suspend fun getClubs(filterQuery: String?): Flow<PagingData<ProfilingClub>> {
        // Pages hold 15 items and the first load is also 15; a prefetch distance of 1 requests the
        // next page only when the list is within one item of the loaded end. The factory lambda
        // builds a new ClubsFilterDataSource on each invalidation, reusing the captured
        // filterQuery, so a different query needs a new call.
        return Pager(
            config = PagingConfig(
                pageSize = 15,
                prefetchDistance = 1,
                enablePlaceholders = true,
                initialLoadSize = 15
            ),
            pagingSourceFactory = { ClubsFilterDataSource(api, filterQuery, _networkStates) }
        ).flow
    }

    override suspend fun getBodyZones(filterQuery: String?): Flow<PagingData<ProfilingItem>> {
        // Same paging setup as getClubs, backed by BodyZonesDataSource.
        return Pager(
            config = PagingConfig(
                pageSize = 15,
                prefetchDistance = 1,
                enablePlaceholders = true,
                initialLoadSize = 15
            ),
            pagingSourceFactory = { BodyZonesDataSource(api, filterQuery, _networkStates) }
        ).flow
    }

    override suspend fun getSports(filterQuery: String?): List<ProfilingItem> {
        // Posted from the caller's thread before switching to IO; postValue is asynchronous, so if
        // several values are posted before the main thread runs, observers receive only the
        // latest.
        _networkStates.postValue(NetworkEvent.Loading)
        return withContext(Dispatchers.IO) {
            try {
                // Requests page 1 only; no later pages are fetched, so the returned list is at
                // most that single page.
                val response = api.getFilterSports(1, filterQuery)  // Logique de récupération réseau
                val networkState = _networkStates
                try {
                    // Success needs both isSuccessful and exactly 200, so a 204 reply becomes
                    // ApiException(204). A null body or null data throws IllegalStateException,
                    // which lands in the generic catch below and triggers unwrapError.
                    val retVal = if (response.isSuccessful && response.code() == 200) {
                        response.body()?.data ?: throw IllegalStateException("Body is null")
                    } else {
                        throw ApiException(response.code())
                    }
                    withContext(Dispatchers.Main) { networkState.unwrapSuccess() }
                    retVal as List<ProfilingItem>
                } catch (e: ApiException) {
                    e.printStackTrace()
                    Log.e("InstallationRepository", "unwrap: code: ${e.httpCode}", e)
                    withContext(Dispatchers.Main) { networkState.unwrapApiError(e) }
                    listOf()
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.e("InstallationRepository", "unwrap: ", e)
                    withContext(Dispatchers.Main) { networkState.unwrapError() }
                    listOf()
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) { _networkStates.postValue(NetworkEvent.Error(R.string.api_error_generic_message)) }
                listOf()
            }
        }
    }

    /**
     * Follows the same flow as getSports, but getFilterActivities takes no page argument.
     */
    override suspend fun getActivities(filterQuery: String?): List<ProfilingItem> {
        _networkStates.postValue(NetworkEvent.Loading)
        return withContext(Dispatchers.IO) {
            try {
                val response = api.getFilterActivities(filterQuery)  // Logique de récupération réseau
                val networkState = _networkStates
                try {
                    val retVal = if (response.isSuccessful && response.code() == 200) {
                        response.body()?.data ?: throw IllegalStateException("Body is null")
                    } else {
                        throw ApiException(response.code())
                    }
                    withContext(Dispatchers.Main) { networkState.unwrapSuccess() }
                    retVal as List<ProfilingItem>
                } catch (e: ApiException) {
                    e.printStackTrace()
                    Log.e("InstallationRepository", "unwrap: code: ${e.httpCode}", e)
                    withContext(Dispatchers.Main) { networkState.unwrapApiError(e) }
                    listOf()
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.e("InstallationRepository", "unwrap: ", e)
                    withContext(Dispatchers.Main) { networkState.unwrapError() }
                    listOf()
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) { _networkStates.postValue(NetworkEvent.Error(R.string.api_error_generic_message)) }
                listOf()
            }
        }
    }

    override suspend fun getTrainingPlaces(filterQuery: String?): Flow<PagingData<ProfilingItem>> {
        // Same paging setup as getClubs, backed by TrainingPlacesDataSource.
        return Pager(
            config = PagingConfig(
                pageSize = 15,
                prefetchDistance = 1,
                enablePlaceholders = true,
                initialLoadSize = 15
            ),
            pagingSourceFactory = { TrainingPlacesDataSource(api, filterQuery, _networkStates) }
        ).flow
    }

    override suspend fun getAllMachines(filterQuery: String?, requestBody: JsonObject?): Flow<PagingData<MinimalMachine>> {
        // Uses machinesApi rather than the profiling API; requestBody is captured with filterQuery
        // and reused by every data source the factory creates.
        return Pager(
            config = PagingConfig(
                pageSize = 15,
                prefetchDistance = 1,
                enablePlaceholders = true,
                initialLoadSize = 15
            ),
            pagingSourceFactory = { AllMachinesDataSource(machinesApi, filterQuery, requestBody, _networkStates) }
        ).flow
    }

    override suspend fun insertFilter(filterEntity: FilterEntity) {
        // The DAO insert runs on IO; its conflict handling lives in the DAO.
        return withContext(Dispatchers.IO) {
            database.getFilterDao().insertFilter(filterEntity)
        }
    }

    override suspend fun insertTrainingFilter(filterEntity: TrainingFilterEntity) {
        withContext(Dispatchers.IO) {
            database.getTrainingFilterDao().insertFilter(filterEntity)
        }
    }

    /**
     * No dispatcher switch; the value is nullable, so observers must handle a type with no saved
     * filter.
     */
    override fun getFilterFromDatabase(type: String): LiveData<FilterEntity?> {
        return database.getFilterDao().getFilter(type)
    }

    override fun getTrainingFilterFromDatabase(id: Int, filterTrainingType: Int): LiveData<TrainingFilterEntity?> {
        return database.getTrainingFilterDao().getFilterLiveData(id, filterTrainingType)
    }

    /**
     * orEmpty turns a null DAO result into an empty list.
     */
    override suspend fun getAllTrainingFilters(): List<TrainingFilterEntity> {
        return withContext(Dispatchers.IO) {
            database.getTrainingFilterDao().getAllFilter().orEmpty()
        }
    }

    override suspend fun getGoals(filterQuery: String?, isFromPrograms: Boolean): Flow<PagingData<ProfilingItem>> {
        // Same paging setup as getClubs; isFromPrograms is forwarded to GoalsDataSource.
        return Pager(
            config = PagingConfig(
                pageSize = 15,
                prefetchDistance = 1,
                enablePlaceholders = true,
                initialLoadSize = 15
            ),
            pagingSourceFactory = { GoalsDataSource(api, filterQuery, _networkStates, isFromPrograms) }
        ).flow
    }

    /**
     * Offline counterpart of getSports: it emits Loading, then Success or a generic Error, with no
     * ApiException path. Each offline entity is converted to a ProfilingItem.
     */
    override suspend fun getSportsFromDB(filterQuery: String?): List<ProfilingItem> {
        _networkStates.postValue(NetworkEvent.Loading)
        return withContext(Dispatchers.IO) {
            try {
                database.getOfflineDao().getSports(filterQuery).map { it.convertToProfilingModel() }
                    .also { _networkStates.postValue(NetworkEvent.Success) }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) { _networkStates.postValue(NetworkEvent.Error(R.string.api_error_generic_message)) }
                listOf()
            }
        }
    }

    /**
     * Posts no network state, so any database exception reaches the caller.
     */
    override suspend fun fetchDurationFromDB(): List<ProfilingItem> {
        return withContext(Dispatchers.IO) {
            database.getDurationDao().getDurations().map { it.convertToModel() }
        }
    }

    /**
     * One-shot suspend read, unlike getTrainingFilterFromDatabase, which returns observable
     * LiveData.
     */
    override suspend fun getTrainingFilterEntityFromDatabase(id: Int, filterTrainingType: Int): TrainingFilterEntity? {
        return withContext(Dispatchers.IO) {
            database.getTrainingFilterDao().getFilter(id, filterTrainingType)
        }
    }

    /**
     * One-shot counterpart of getFilterFromDatabase; it returns null when no entity of that type
     * exists.
     */
    override suspend fun getFilterEntityFromDatabase(type: String): FilterEntity? {
        return withContext(Dispatchers.IO) {
            database.getFilterDao().getFilterEntity(type)
        }
    }
}
