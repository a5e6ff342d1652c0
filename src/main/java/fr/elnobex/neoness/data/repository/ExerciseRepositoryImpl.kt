/*
 * Serves exercise data to the screens from two sources: ExerciseApi, through Paging 3 pagers,
 * one-shot suspend calls and liveData builders, and Room, through the DAOs of NeonessDatabase. All
 * network methods write to one shared MutableLiveData, so when several run together, observers see
 * only the latest state rather than one state per call. Failures are sorted into timeout or
 * unknown host, ApiException with its apiMessage, and anything else. Most branches hand the
 * reporting to helper functions or action objects run on Main. The database reads switch to
 * Dispatchers.IO and post no Loading.
 */
package fr.elnobex.neoness.data.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import com.google.gson.JsonObject
import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.database.NeonessDatabase
import fr.elnobex.neoness.data.model.Exercise
import fr.elnobex.neoness.data.model.MinimalExercise
import fr.elnobex.neoness.data.model.MinimalTraining
import fr.elnobex.neoness.data.network.api.ExerciseApi
import fr.elnobex.neoness.data.network.common.ApiException
import fr.elnobex.neoness.data.network.common.NetworkEvent
import fr.elnobex.neoness.data.network.common.unwrap
import fr.elnobex.neoness.data.network.common.unwrapPaginatedWithNetworkState
import fr.elnobex.neoness.data.network.pagination.ExerciseDataSource
import fr.elnobex.neoness.data.network.pagination.FavoriteExerciseDataSource
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow

/**
 * Every network call posts Loading, then its outcome, to networkStates; failures end as null, an
 * empty list or false rather than being rethrown. The *FromDB reads use the offline store that
 * SyncWorker fills.
 */
internal class ExerciseRepositoryImpl(
    internal val database: NeonessDatabase,
    internal val exerciseApi: ExerciseApi
) : ExerciseRepository {

    /**
     * internal rather than private, so that the package's helper functions and action objects can
     * post to it; screens see only the read-only networkStates.
     */
    internal val _networkStates = MutableLiveData<NetworkEvent>()
    override val networkStates: LiveData<NetworkEvent> = _networkStates

    /**
     * Pages of 15; a null requestBody pages through every exercise, otherwise the filtered set.
     */
    override suspend fun getAllExercise(requestBody: JsonObject?): Flow<PagingData<MinimalExercise>> =
        Pager(
            PagingConfig(pageSize = 15, prefetchDistance = 1, initialLoadSize = 15),
            pagingSourceFactory = { ExerciseDataSource(exerciseApi, requestBody, _networkStates) }
        ).flow

    /**
     * Returns null on every failure, so a caller can tell a missing exercise from a network error
     * only through networkStates.
     */
    override suspend fun getExerciseDetails(id: Int): Exercise? {
        // Loading is posted from the caller's thread before the switch to IO; postValue accepts
        // any thread.
        _networkStates.postValue(NetworkEvent.Loading)
        return withContext(Dispatchers.IO) {
            // The generic Exception catch must stay last: Kotlin tries catch blocks in order, so
            // placed first it would swallow the three specific cases.
            try {
                // unwrap also receives the LiveData, so it reports the outcome itself; anything it
                // or the call throws lands in the catches below.
                exerciseApi.getExerciseDetails(id).unwrap(_networkStates)
            } catch (e: SocketTimeoutException) {
                // Timeout and unknown host go to the same helper, so both are reported the same
                // way.
                withContext(Dispatchers.Main) { getExerciseDetailsNetworkError() }
                null
            } catch (e: UnknownHostException) {
                withContext(Dispatchers.Main) { getExerciseDetailsNetworkError() }
                null
            } catch (e: ApiException) {
                withContext(Dispatchers.Main) { _networkStates.postValue(NetworkEvent.Error(e.apiMessage)) }
                null
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    _networkStates.postValue(NetworkEvent.Error(R.string.api_error_generic_message))
                }
                null
            }
        }
    }

    /**
     * Emits (total pages, exercises of the requested page); without pagination it emits 0 pages.
     */
    override suspend fun getAllExercises(
        page: Int,
        requestBody: JsonObject
    ): LiveData<Pair<Int, List<MinimalExercise>>> {
        _networkStates.postValue(NetworkEvent.Loading)
        // The block runs only once the returned LiveData has an active observer, so Loading is
        // posted now but the request waits for a subscriber.
        return liveData(Dispatchers.IO) {
            // A fresh list is made on each run of the block, so a rerun never adds to an earlier
            // page.
            val data = ArrayList<MinimalExercise>()
            try {
                val response = exerciseApi.getAllFilteredExercises(requestBody, page)
                // With pagination reporting 4 total pages and 15 exercises, the block emits (4,
                // those 15); with no pagination it emits (0, empty list) and leaves the exercises
                // out.
                response.unwrapPaginatedWithNetworkState(_networkStates) { exercises, pagination ->
                    if (pagination != null) {
                        data.addAll(exercises)
                        emit(Pair(pagination.totalPages, data))
                    } else {
                        emit(Pair(0, data))
                    }
                    // Success is posted only after the emit returns, so observers get the data
                    // before the state changes.
                    withContext(Dispatchers.Main) { getAllExercisesSuccess() }
                }
            } catch (e: ApiException) {
                // The error branches emit nothing, so the LiveData stays without a value and only
                // networkStates tells the observer what happened.
                withContext(Dispatchers.Main) { getAllExercisesApiError(e) }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) { getAllExercisesGenericError() }
            }
        }
    }

    override suspend fun getSuggestedTrainingForExercise(id: Int): List<MinimalTraining> {
        _networkStates.postValue(NetworkEvent.Loading)
        return withContext(Dispatchers.IO) {
            try {
                // A null payload from unwrap becomes an empty list, and so does any failure below.
                exerciseApi.getSuggestedTrainingForExercise(id).unwrap(_networkStates) ?: listOf()
            } catch (e: Exception) {
                // Every kind of failure goes through the same action, so timeout, unknown host and
                // API refusal are reported alike.
                withContext(Dispatchers.Main) { SuggestedTrainingGenericErrorAction(this@ExerciseRepositoryImpl)() }
                listOf()
            }
        }
    }

    override suspend fun getExerciseTrainingByIdFromDB(id: Int): List<MinimalTraining> {
        return withContext(Dispatchers.IO) {
            // run makes the DAO the receiver: the trainings linked to the exercise are looked up
            // first, then passed to getMinimalTrainings.
            database.getTrainingDao().run { getMinimalTrainings(getTrainingsByExercise(id)) }
        }
    }

    override suspend fun getExerciseByIdFromDB(exerciseId: Int): Exercise? {
        return withContext(Dispatchers.IO) {
            try {
                database.getExerciseDao().getExerciseFromDB(exerciseId)
            } catch (e: Exception) {
                // The error helper is called on IO here, without the switch to Main that the
                // network methods make.
                getExerciseByIdFromDBGenericError()
                null
            }
        }
    }

    override suspend fun getAllExercisesFromDB(jsonObject: JsonObject?): List<MinimalExercise> {
        return withContext(Dispatchers.IO) {
            try {
                // Same DAO query as fetchFavoriteExercisesFromDB, with the flag false instead of
                // true; a failure gives an empty list.
                database.getExerciseDao().getExercisesByFilter(jsonObject, false)
            } catch (e: Exception) {
                getAllExercisesFromDBGenericError()
                listOf()
            }
        }
    }

    override suspend fun getFilterFavoriteExercise(
        body: JsonObject,
        page: Int
    ): LiveData<Pair<Int, List<MinimalExercise>>> {
        _networkStates.postValue(NetworkEvent.Loading)
        return liveData(Dispatchers.IO) {
            val data = ArrayList<MinimalExercise>()
            try {
                val response = exerciseApi.getFavoriteExercises(body, page)
                response.unwrapPaginatedWithNetworkState(_networkStates) { exercises, pagination ->
                    if (pagination != null) {
                        data.addAll(exercises)
                        emit(Pair(pagination.totalPages, data))
                    } else {
                        emit(Pair(0, data))
                    }
                    // Sets value directly on Main, so observers receive Success at once instead of
                    // through postValue.
                    withContext(Dispatchers.Main) { _networkStates.value = NetworkEvent.Success }
                }
            } catch (e: SocketTimeoutException) {
                // Each failure builds an action bound to this repository and invokes it at once;
                // timeout and unknown host share FilterFavoriteNetworkErrorAction.
                withContext(Dispatchers.Main) { FilterFavoriteNetworkErrorAction(this@ExerciseRepositoryImpl)() }
            } catch (e: UnknownHostException) {
                withContext(Dispatchers.Main) { FilterFavoriteNetworkErrorAction(this@ExerciseRepositoryImpl)() }
            } catch (e: ApiException) {
                withContext(Dispatchers.Main) { FilterFavoriteApiErrorAction(this@ExerciseRepositoryImpl, e)() }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) { FilterFavoriteGenericErrorAction(this@ExerciseRepositoryImpl)() }
            }
        }
    }

    /**
     * Pages of 15 favourites; a null requestBody sends empty filters.
     */
    override suspend fun getFilterFavoriteExercise(requestBody: JsonObject?): Flow<PagingData<MinimalExercise>> =
        Pager(
            PagingConfig(pageSize = 15, prefetchDistance = 1, initialLoadSize = 15),
            pagingSourceFactory = {
                FavoriteExerciseDataSource(exerciseApi, requestBody ?: JsonObject(), _networkStates)
            }
        ).flow

    override suspend fun fetchFavoriteExercisesFromDB(requestBody: JsonObject?): List<MinimalExercise> {
        return withContext(Dispatchers.IO) {
            // There is no catch here: a DAO exception reaches the caller, unlike in
            // getAllExercisesFromDB.
            database.getExerciseDao().getExercisesByFilter(requestBody, true)
        }
    }

    /**
     * The same call adds or removes the favourite; true only means the request succeeded.
     */
    override suspend fun addOrRemoveFavoriteExercise(id: Int): Boolean {
        _networkStates.postValue(NetworkEvent.Loading)
        return withContext(Dispatchers.IO) {
            try {
                val response = exerciseApi.addOrRemoveFavoriteExercise(id)
                // isSuccessful means a 2xx status; any other code becomes an ApiException that
                // carries it, so the ApiException branch reports it.
                if (!response.isSuccessful) {
                    throw ApiException(response.code())
                }
                // Posted from IO through postValue, while the failures below report through
                // helpers run on Main.
                _networkStates.postValue(NetworkEvent.Success)
                true
            } catch (e: SocketTimeoutException) {
                withContext(Dispatchers.Main) { addOrRemoveFavoriteNetworkError() }
                false
            } catch (e: UnknownHostException) {
                // Unlike the timeout branch just above, an unknown host goes to a separate
                // fallback helper.
                withContext(Dispatchers.Main) { addOrRemoveFavoriteNetworkErrorFallback() }
                false
            } catch (e: ApiException) {
                withContext(Dispatchers.Main) { addOrRemoveFavoriteApiError(e) }
                false
            } catch (e: Exception) {
                withContext(Dispatchers.Main) { addOrRemoveFavoriteGenericError() }
                false
            }
        }
    }

    /**
     * First page of the favourites, with empty filters.
     */
    override suspend fun getFavoriteExercises(): List<MinimalExercise> {
        _networkStates.postValue(NetworkEvent.Loading)
        return withContext(Dispatchers.IO) {
            try {
                // Asks for page 1 only, with empty filters; favourites beyond the first page are
                // not returned.
                exerciseApi.getFavoriteExercises(JsonObject(), 1, true).unwrap(_networkStates) ?: listOf()
            } catch (e: SocketTimeoutException) {
                withContext(Dispatchers.Main) {
                    _networkStates.postValue(NetworkEvent.Error(R.string.network_error_message))
                }
                listOf()
            } catch (e: UnknownHostException) {
                withContext(Dispatchers.Main) {
                    _networkStates.postValue(NetworkEvent.Error(R.string.network_error_message))
                }
                listOf()
            } catch (e: ApiException) {
                withContext(Dispatchers.Main) { _networkStates.postValue(NetworkEvent.Error(e.apiMessage)) }
                listOf()
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    _networkStates.postValue(NetworkEvent.Error(R.string.api_error_generic_message))
                }
                listOf()
            }
        }
    }
}
