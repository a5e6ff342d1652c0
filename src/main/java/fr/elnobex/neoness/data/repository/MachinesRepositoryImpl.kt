/*
 * Serves machine data from two sources: a remote API for paged machine lists, machine details, and
 * suggested trainings and exercises, and a local database for machines, trainings and exercises.
 * Every call reports its progress through one shared LiveData of NetworkEvent. Each call posts
 * Loading first, runs its work on the IO dispatcher, and sets Success or a failure state on the
 * main thread. Failures return null or an empty list instead of throwing. The paged list passes
 * the same LiveData to its data source, so paging progress and single requests appear on one
 * stream.
 */
package fr.elnobex.neoness.data.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData

import com.google.gson.JsonArray
import com.google.gson.JsonObject

import fr.elnobex.neoness.data.database.NeonessDatabase
import fr.elnobex.neoness.data.model.Machines
import fr.elnobex.neoness.data.model.MinimalMachine
import fr.elnobex.neoness.data.model.MinimalTraining
import fr.elnobex.neoness.data.model.SuggestedExercise
import fr.elnobex.neoness.data.network.api.MachinesAPI
import fr.elnobex.neoness.data.network.common.ApiException
import fr.elnobex.neoness.data.network.common.NetworkEvent
import fr.elnobex.neoness.data.network.common.unwrap
import fr.elnobex.neoness.data.network.pagination.AllMachinesDataSource

import java.net.SocketTimeoutException
import java.net.UnknownHostException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow

/**
 * Keeps the API client and the database for the object's whole life; callers observe results only
 * through return values and networkStates.
 */
internal class MachinesRepositoryImpl(private val api: MachinesAPI, private val database: NeonessDatabase) : MachinesRepository {

    /*
        *** Variables
     */

    // Database
    override val mDatabase = database

    // Network
    internal val _networkStates = MutableLiveData<NetworkEvent>()

    /**
     * Read-only view of the shared state, so observers outside the class cannot post events
     * through this property.
     */
    override val networkStates: LiveData<NetworkEvent> = _networkStates

    /*
        *** Get All Machines
     */

    override suspend fun getAllMachines(requestBody: JsonObject?): Flow<PagingData<MinimalMachine>> {
        // The first load and each later page both fetch 15 items, and the next page is requested
        // once the list is within one item of its end. The null initial key starts paging from the
        // data source's default, and the factory builds a fresh data source each time paging is
        // invalidated.
        return Pager(PagingConfig(pageSize = 15, prefetchDistance = 1, enablePlaceholders = true, initialLoadSize = 15),
                null,
                { AllMachinesDataSource(api, null, requestBody, _networkStates) })
                .flow
    }

    /*
        *** Get Machines Details By Id
     */

    override suspend fun getMachinesDetails(id: Int): Machines? {
        // postValue can be called from any thread, which matters because the caller's dispatcher
        // is not known here.
        _networkStates.postValue(NetworkEvent.Loading)
        return withContext(Dispatchers.IO) {
            try {
                // unwrap posts its state itself, so success and API-level errors need no handling
                // in this block.
                val response = api.getMachinesDetails(id)
                // unwrap posts the resulting network state on the main thread
                response.unwrap(_networkStates)
            } catch (e: SocketTimeoutException) {
                // Catch order matters: the specific network exceptions come before the general
                // Exception so each maps to its own event. The value is set on Main because
                // LiveData.setValue must run on the main thread.
                withContext(Dispatchers.Main) { _networkStates.value = NetworkEvent.Timeout }
                null
            } catch (e: UnknownHostException) {
                withContext(Dispatchers.Main) { _networkStates.value = NetworkEvent.NoConnection }
                null
            } catch (e: ApiException) {
                withContext(Dispatchers.Main) { _networkStates.value = NetworkEvent.Error(e) }
                null
            } catch (e: Exception) {
                withContext(Dispatchers.Main) { _networkStates.value = NetworkEvent.UnknownError }
                null
            }
        }
    }

    /*
        *** Get Machines Details By Code
     */

    override suspend fun getMachinesDetails(code: String): Machines? {
        // Same flow and error mapping as the id overload; only the lookup key sent to the API
        // differs.
        _networkStates.postValue(NetworkEvent.Loading)
        return withContext(Dispatchers.IO) {
            try {
                val response = api.getMachinesDetails(code)
                response.unwrap(_networkStates)
            } catch (e: SocketTimeoutException) {
                withContext(Dispatchers.Main) { _networkStates.value = NetworkEvent.Timeout }
                null
            } catch (e: UnknownHostException) {
                withContext(Dispatchers.Main) { _networkStates.value = NetworkEvent.NoConnection }
                null
            } catch (e: ApiException) {
                withContext(Dispatchers.Main) { _networkStates.value = NetworkEvent.Error(e) }
                null
            } catch (e: Exception) {
                withContext(Dispatchers.Main) { _networkStates.value = NetworkEvent.UnknownError }
                null
            }
        }
    }

    /*
        *** Get Suggested Machines Training by Id
     */

    override suspend fun getSuggestedTrainingForMachines(id: Int): List<MinimalTraining> {
        _networkStates.postValue(NetworkEvent.Loading)
        return withContext(Dispatchers.IO) {
            try {
                val response = api.getSuggestedTrainingForMachines(id)
                // A null unwrap result becomes an empty list. With a single catch, a timeout or a
                // missing host reports UnknownError here rather than Timeout or NoConnection.
                response.unwrap(_networkStates) ?: listOf()
            } catch (e: Exception) {
                withContext(Dispatchers.Main) { _networkStates.value = NetworkEvent.UnknownError }
                listOf()
            }
        }
    }

    /*
        *** Get Suggested Machines Exercise by Id
     */

    override suspend fun getSuggestedExerciseForMachines(id: Int): List<SuggestedExercise> {
        _networkStates.postValue(NetworkEvent.Loading)
        return withContext(Dispatchers.IO) {
            try {
                // Same shape as the training lookup: a null body gives an empty list, and any
                // exception gives UnknownError.
                val response = api.getSuggestedExerciseForMachines(id)
                response.unwrap(_networkStates) ?: listOf()
            } catch (e: Exception) {
                withContext(Dispatchers.Main) { _networkStates.value = NetworkEvent.UnknownError }
                listOf()
            }
        }
    }

    /*
        *** Machine by ID from Local Database
     */

    override suspend fun getMachineByIdFromDB(machineId: Int): Machines? {
        // Local reads also report Loading and Success on networkStates, so observers see one state
        // flow whether data comes from the network or from the database.
        _networkStates.postValue(NetworkEvent.Loading)
        return withContext(Dispatchers.IO) {
            try {
                // getMachine throws on a machine missing from the store, which then reads as null.
                val machine = database.getMachineDao().getMachine(machineId)
                // Success is set only after the read returns, so a throwing read reports
                // UnknownError and never Success.
                withContext(Dispatchers.Main) {
                    _networkStates.value = NetworkEvent.Success
                }
                machine
            } catch (e: Exception) {
                withContext(Dispatchers.Main) { _networkStates.value = NetworkEvent.UnknownError }
                null
            }
        }
    }

    /*
        *** Machine Training by ID from Local Database
     */

    override suspend fun getMachineTrainingByIdFromDB(machineId: Int): List<MinimalTraining> {
        _networkStates.postValue(NetworkEvent.Loading)
        return withContext(Dispatchers.IO) {
            try {
                // Builds the filter {"machines":[machineId]}, a one-element machine list, in the
                // same JSON shape as a request body.
                val machines = JsonObject().apply { add("machines", JsonArray().apply { add(machineId) }) }
                val trainings = database.getTrainingDao().getTrainingsByFilter(machines, false)
                withContext(Dispatchers.Main) {
                    _networkStates.value = NetworkEvent.Success
                }
                trainings
            } catch (e: Exception) {
                withContext(Dispatchers.Main) { _networkStates.value = NetworkEvent.UnknownError }
                listOf()
            }
        }
    }

    /*
        *** Machine Exercise by ID from Local Database
     */

    override suspend fun getMachineExerciseByIdFromDB(machineId: Int): List<SuggestedExercise> {
        _networkStates.postValue(NetworkEvent.Loading)
        return withContext(Dispatchers.IO) {
            try {
                // The minimal machine is fetched first and passed together with the id; a failure
                // in either lookup lands in the catch and yields an empty list.
                val exercises = database.getExerciseDao()
                    .getExerciseOfMachine(machineId, database.getMachineDao().getMinimalMachineById(machineId))
                withContext(Dispatchers.Main) {
                    _networkStates.value = NetworkEvent.Success
                }
                exercises
            } catch (e: Exception) {
                withContext(Dispatchers.Main) { _networkStates.value = NetworkEvent.UnknownError }
                listOf()
            }
        }
    }
}
