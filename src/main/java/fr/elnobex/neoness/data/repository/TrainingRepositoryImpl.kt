/*
 * Serves training data to the app, either from the remote training API or from the local database,
 * and reports each request's progress through one shared LiveData of NetworkEvent. Most methods
 * post Loading first, do their I/O on Dispatchers.IO, then map the outcome or the caught exception
 * to Success, Timeout, NoConnection, Error or UnknownError. Training details go through a small
 * LRU cache keyed by training id. Filtered lists come in two forms: Paging flows backed by data
 * sources that share the same state LiveData, and single-page LiveData holding a pair of total
 * page count and items.
 */
package fr.elnobex.neoness.data.repository

import android.util.LruCache
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import com.google.gson.JsonObject
import fr.elnobex.neoness.data.database.NeonessDatabase
import fr.elnobex.neoness.data.model.MinimalTraining
import fr.elnobex.neoness.data.model.NeonessTraining
import fr.elnobex.neoness.data.model.PopularTraining
import fr.elnobex.neoness.data.model.ProfilingItem
import fr.elnobex.neoness.data.model.Training
import fr.elnobex.neoness.data.network.api.TrainingApi
import fr.elnobex.neoness.data.network.common.ApiException
import fr.elnobex.neoness.data.network.common.NetworkEvent
import fr.elnobex.neoness.data.network.common.unwrap
import fr.elnobex.neoness.data.network.common.unwrapPaginated
import fr.elnobex.neoness.data.network.common.unwrapPaginatedWithNetworkState
import fr.elnobex.neoness.data.network.pagination.FavoriteTrainingDataSource
import fr.elnobex.neoness.data.network.pagination.TrainingFilterDataSource
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow

class TrainingRepositoryImpl(
    internal val api: TrainingApi,
    private val database: NeonessDatabase
) :
    TrainingRepository {
    /**
     * Holds at most five trainings; putting a sixth evicts the least recently used entry. Only
     * getTrainingDetails reads or writes it.
     */
    internal val trainingCache = LruCache<Int, Training>(5)

    /**
     * Written in two ways: postValue, which may be called from any thread, and direct value
     * assignment inside withContext(Dispatchers.Main), because setValue must run on the main
     * thread.
     */
    internal val _networkStates = MutableLiveData<NetworkEvent>()
    override val networkStates: LiveData<NetworkEvent> = _networkStates

    override suspend fun getTrainingDetails(
        trainingId: Int,
        isFromDetailView: Boolean
    ): Training? = withContext(Dispatchers.IO) {
        // The detail view skips the cache and always refetches, but still refreshes the cache
        // below. For example, with id 7 cached, a call with false returns the cached entry and
        // makes no request.
        if (!isFromDetailView) {
            trainingCache.get(trainingId)?.let { return@withContext it }
        }
        val training = api.getTrainingDetails(trainingId).unwrap(_networkStates)
        // Null results are not cached, so a failed fetch is retried on the next call instead of
        // being remembered.
        if (training != null) {
            trainingCache.put(trainingId, training)
        }
        return@withContext training
    }

    override suspend fun getTrainings(): NeonessTraining? {
        _networkStates.postValue(NetworkEvent.Loading)
        return withContext(Dispatchers.IO) {
            // SocketTimeoutException and UnknownHostException are caught before the general
            // Exception so they map to their own events. Every failure branch returns null, which
            // means callers learn the cause only from networkStates.
            return@withContext try {
                val response = api.getTrainings()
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

    override suspend fun getTrainingsFromDB(): NeonessTraining? {
        _networkStates.postValue(NetworkEvent.Loading)
        // No try block here, so a database exception propagates to the caller.
        return withContext(Dispatchers.IO) {
            // Suggestions are every stored training; the popular lists are what those trainings
            // link to (durations are not stored with trainings).
            val dao = database.getTrainingDao()
            NeonessTraining(
                dao.getTrainingsByFilter(null, false),
                PopularTraining(
                    dao.getAllTrainingGoals().map { it.convertToProfilingModel() },
                    dao.getAllTrainingSports().map { it.convertToModel().run { ProfilingItem(id, name, imageInactive, imageActive) } },
                    dao.getAllTrainingBodyZones().map { it.convertToProfilingModel() },
                    emptyList(),
                    dao.getAllTrainingPlaces().map { it.convertToProfilingModel() }
                )
            )
        }
    }

    override suspend fun getAllTrainingsFromDB(jsonObject: JsonObject?): List<MinimalTraining> {
        _networkStates.postValue(NetworkEvent.Loading)
        return withContext(Dispatchers.IO) {
            return@withContext try {
                // Same query as fetchFavoriteTrainingsFromDB except that the flag is false. A null
                // filter is also passed by getTrainingsFromDB.
                database.getTrainingDao().getTrainingsByFilter(jsonObject, false)
            } catch (e: Exception) {
                withContext(Dispatchers.Main) { _networkStates.value = NetworkEvent.UnknownError }
                // Failure yields an empty list rather than null, so an error looks like "no
                // results" unless networkStates is observed.
                emptyList<MinimalTraining>()
            }

        }
    }

    override suspend fun getFavoriteTrainings(): List<MinimalTraining>? {
        _networkStates.postValue(NetworkEvent.Loading)
        return withContext(Dispatchers.IO) {
            try {
                // Requests only page 1 with an empty filter body and the flag set to true, so at
                // most the first page of favorites is returned.
                val response = api.getFavoriteTrainings(JsonObject(), 1, true)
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

    override suspend fun fetchFavoriteTrainingsFromDB(jsonObject: JsonObject?): List<MinimalTraining> {
        // Unlike the other methods, it posts no Loading or result state and catches nothing.
        return withContext(Dispatchers.IO) {
            database.getTrainingDao().getTrainingsByFilter(jsonObject, true)
        }
    }

    /**
     * Pages of 15 items, a first load of 15 instead of the default three pages, and a prefetch
     * distance of 1, so the next page is requested when one unseen item remains. The factory
     * builds a new data source whenever the pager needs one, for example after invalidation. Each
     * source reuses the same filter body and state LiveData.
     */
    override suspend fun getFilterTrainings(jsonObject: JsonObject): Flow<PagingData<MinimalTraining>> =
        Pager(
            PagingConfig(15, 1, initialLoadSize = 15),
            pagingSourceFactory = { TrainingFilterDataSource(api, jsonObject, _networkStates) }
        ).flow

    override suspend fun getFilterTrainings(
        page: Int,
        jsonObject: JsonObject
    ): LiveData<Pair<Int, List<MinimalTraining>>> {
        _networkStates.postValue(NetworkEvent.Loading)
        // The block runs on IO when the LiveData becomes active and emits at most once. For
        // example, 15 items with totalPages 4 emit (4, those items); a response without pagination
        // emits (0, empty list).
        return liveData(Dispatchers.IO) {
            val data = ArrayList<MinimalTraining>()
            try {
                val response =
                    api.getFilterTrainings(jsonObject = jsonObject, page = page)
                response.unwrapPaginatedWithNetworkState(_networkStates) { trainings, pagination ->
                    if (pagination != null) {
                        data.addAll(trainings)
                        emit(Pair(pagination.totalPages, data))
                    } else {
                        emit(Pair(0, data))
                    }
                    withContext(Dispatchers.Main) { _networkStates.value = NetworkEvent.Success }
                }
            } catch (e: ApiException) {
                withContext(Dispatchers.Main) { _networkStates.value = NetworkEvent.Error(e) }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) { _networkStates.value = NetworkEvent.UnknownError }
            }
        }
    }

    override suspend fun getFilterFavoriteTraining(requestBody: JsonObject): Flow<PagingData<MinimalTraining>> =
        Pager(
            PagingConfig(pageSize = 15, prefetchDistance = 1, initialLoadSize = 15),
            pagingSourceFactory = { FavoriteTrainingDataSource(api, requestBody, _networkStates) }
        ).flow

    override suspend fun getFilterFavoriteTrainings(
        body: JsonObject,
        page: Int
    ): LiveData<Pair<Int, List<MinimalTraining>>> {
        _networkStates.postValue(NetworkEvent.Loading)
        return liveData(Dispatchers.IO) {
            val data = ArrayList<MinimalTraining>()
            try {
                val response =
                    api.getFavoriteTrainings(body = body, page = page)

                // Here both the list and the pagination must be non-null before items are kept;
                // otherwise (0, empty list) is emitted.
                response.unwrapPaginated { trainings, pagination ->
                    if (trainings != null && pagination != null) {
                        data.addAll(trainings)
                        emit(Pair(pagination.totalPages, data))
                    } else {
                        emit(Pair(0, data))
                    }
                    // Success is set after the emit inside the callback, so observers of the data
                    // may see the result before the state changes.
                    withContext(Dispatchers.Main) { _networkStates.value = NetworkEvent.Success }
                }
            } catch (e: SocketTimeoutException) {
                withContext(Dispatchers.Main) { _networkStates.value = NetworkEvent.Timeout }
            } catch (e: UnknownHostException) {
                withContext(Dispatchers.Main) { _networkStates.value = NetworkEvent.NoConnection }
            } catch (e: ApiException) {
                withContext(Dispatchers.Main) { _networkStates.value = NetworkEvent.Error(e) }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) { _networkStates.value = NetworkEvent.UnknownError }
            }
        }
    }

    override suspend fun postTrainingFeedback(
        trainingId: Int,
        jsonObject: JsonObject
    ): Boolean {
        _networkStates.postValue(NetworkEvent.Loading)
        return try {
            // Only the request itself runs on IO. The status check and state updates run on the
            // caller's dispatcher.
            val response = withContext(Dispatchers.IO) {
                api.postTrainingFeedback(trainingId, jsonObject = jsonObject)
            }
            // A non-2xx response is turned into an ApiException carrying the HTTP code, so it is
            // reported as Error(e) and yields false. The response body is never read.
            if (!response.isSuccessful) {
                throw ApiException(response.code())
            }
            _networkStates.postValue(NetworkEvent.Success)
            true
        } catch (e: ApiException) {
            withContext(Dispatchers.Main) { _networkStates.value = NetworkEvent.Error(e) }
            false
        } catch (e: Exception) {
            withContext(Dispatchers.Main) { _networkStates.value = NetworkEvent.UnknownError }
            false
        }
    }

    override suspend fun addOrRemoveFavoriteTraining(id: Int): Boolean {
        _networkStates.postValue(NetworkEvent.Loading)
        return withContext(Dispatchers.IO) {
            return@withContext try {
                val response = api.addOrRemoveFavoriteTraining(id)
                // The Boolean reports only whether the server accepted the request. It does not
                // say whether the training ended up in favorites or out of them.
                if (!response.isSuccessful) {
                    throw ApiException(response.code())
                }
                // postValue is used here because this line runs on the IO dispatcher, where direct
                // assignment of value is not allowed.
                _networkStates.postValue(NetworkEvent.Success)
                true
            } catch (e: SocketTimeoutException) {
                withContext(Dispatchers.Main) { _networkStates.value = NetworkEvent.Timeout }
                false
            } catch (e: UnknownHostException) {
                withContext(Dispatchers.Main) { _networkStates.value = NetworkEvent.NoConnection }
                false
            } catch (e: ApiException) {
                withContext(Dispatchers.Main) { _networkStates.value = NetworkEvent.Error(e) }
                false
            } catch (e: Exception) {
                withContext(Dispatchers.Main) { _networkStates.value = NetworkEvent.UnknownError }
                false
            }
        }
    }

    override suspend fun getTrainingFromDB(id: Int): Training? {
        // No Loading is posted first. Success is set whenever the DAO call returns, even if it
        // returns null.
        return withContext(Dispatchers.IO) {
            try {
                // The exercise and variant DAOs are passed along so the training DAO call can use
                // them alongside the training row. Any exception from this composite read is
                // reported as UnknownError and yields null.
                val training = database.getTrainingDao().getTrainingFromDB(id, database.getExerciseDao(), database.getVariantDao())
                withContext(Dispatchers.Main) { _networkStates.value = NetworkEvent.Success }
                return@withContext training
            } catch (e: Exception) {
                withContext(Dispatchers.Main) { _networkStates.value = NetworkEvent.UnknownError }
                return@withContext null
            }
        }
    }
}
