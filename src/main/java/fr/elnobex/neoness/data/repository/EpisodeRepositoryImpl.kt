/*
 * Fetches single episodes and similar-episode pages from the API, reports finished episodes, and
 * reads and writes player entries in the local database. The network methods report progress
 * through the shared _networkEvents LiveData, which the similar-episode data source also receives.
 * Network requests run on Dispatchers.IO and the error events are posted from Dispatchers.Main.
 * The database methods post no events and only move the DAO calls onto the IO dispatcher.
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
import fr.elnobex.neoness.data.database.scheme.EpisodePlayerEntity
import fr.elnobex.neoness.data.model.Episode
import fr.elnobex.neoness.data.network.api.EpisodeApi
import fr.elnobex.neoness.data.network.common.ApiException
import fr.elnobex.neoness.data.network.common.NetworkEvent
import fr.elnobex.neoness.data.network.pagination.SimilarEpisodeDataSource
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import fr.elnobex.neoness.data.network.common.unwrapSuccess
import fr.elnobex.neoness.data.network.common.unwrapApiError
import fr.elnobex.neoness.data.network.common.unwrapError

/**
 * Class implementing the episode repository interface operation
 *
 */
internal class EpisodeRepositoryImpl internal constructor(
    internal val api: EpisodeApi,
    val database: NeonessDatabase
) : EpisodeRepository {

    /**
     * Mutable backing stream for networkEvents; each SimilarEpisodeDataSource receives this same
     * instance, so paging loads report through the stream observers already watch.
     */
    internal val _networkEvents = MutableLiveData<NetworkEvent>()
    override val networkEvents: LiveData<NetworkEvent>
        get() = _networkEvents

    /**
     * {@inheritDoc }
     */
    override suspend fun getEpisode(episodeId: Int): Episode? {
        // Loading is posted before the request starts, so observers can show progress for the
        // whole call.
        _networkEvents.postValue(NetworkEvent.Loading)
        return withContext(Dispatchers.IO) {
            // The outer try catches failures raised by the request itself, while the inner try
            // handles interpreting the response; each failure therefore posts only one event.
            try {
                val response = api.getEpisode(episodeId)
                try {
                    return@withContext if (response.isSuccessful) {
                        // isSuccessful accepts any 2xx code, but only 200 yields data; a 204, for
                        // example, becomes ApiException(204) and goes through unwrapApiError.
                        when (response.code()) {
                            200 -> {
                                // A missing body or a null data field raises
                                // IllegalStateException, which the generic inner catch turns into
                                // unwrapError and a null result.
                                val data = response.body()?.data
                                    ?: throw IllegalStateException("Body is null")
                                withContext(Dispatchers.Main) { _networkEvents.unwrapSuccess() }
                                data
                            }
                            else -> throw ApiException(response.code())
                        }
                    } else throw ApiException(response.code())
                } catch (e: ApiException) {
                    e.printStackTrace()
                    Log.e("InstallationRepository", "unwrap: code: ${e.httpCode}", e)
                    // handle error
                    withContext(Dispatchers.Main) { _networkEvents.unwrapApiError(e) }
                } catch (e: Exception) {
                    // handle exception
                    e.printStackTrace()
                    Log.e("InstallationRepository", "unwrap: ", e)
                    // handle error
                    withContext(Dispatchers.Main) { _networkEvents.unwrapError() }
                }
                // Reached only after an inner catch has posted its event, so the method returns
                // null without the outer catches posting again.
                return@withContext null
            } catch (e: SocketTimeoutException) {
                // Timeouts and unknown hosts both map to the network_error_message string
                // resource.
                withContext(Dispatchers.Main) {
                    _networkEvents.postValue(NetworkEvent.Error(R.string.network_error_message))
                }
            } catch (e: UnknownHostException) {
                withContext(Dispatchers.Main) {
                    _networkEvents.postValue(NetworkEvent.Error(R.string.network_error_message))
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    // Any other request failure posts an Error with its default arguments.
                    _networkEvents.postValue(NetworkEvent.Error())
                }
            }
            // Reached after an outer catch has posted its error event.
            return@withContext null
        }
    }

    /**
     * {@inheritDoc }
     */
    override suspend fun getSimilarEpisodes(episodeId: Int): Flow<PagingData<Episode>> {
        // The factory builds a fresh SimilarEpisodeDataSource for every load generation, because a
        // PagingSource cannot be reused after invalidation; pages hold 15 items, and
        // prefetchDistance 1 requests the next page when the user is one item from the end.
        return Pager(
            config = PagingConfig(
                pageSize = 15,
                prefetchDistance = 1,
                enablePlaceholders = true,
                initialLoadSize = 15
            ),
            pagingSourceFactory = { SimilarEpisodeDataSource(episodeId, api, _networkEvents) }
        ).flow
    }

    /**
     * {@inheritDoc }
     */
    override suspend fun finishEpisode(jsonObject: JsonObject, episodeId: Int): Boolean {
        _networkEvents.postValue(NetworkEvent.Loading)
        // On a timeout or an unknown host, a network error event is posted and the method returns
        // false.
        try {
            // Only the request runs on IO; event posting and the result stay on the caller's
            // context.
            val response = withContext(Dispatchers.IO) { api.finishEpisode(episodeId, jsonObject) }
            if (response.isSuccessful) {
                // Unlike getEpisode, any 2xx code counts as success here, and the body is not
                // read.
                _networkEvents.postValue(NetworkEvent.Success)
                return true
            } else throw ApiException(response.code())
        } catch (e: SocketTimeoutException) {
            withContext(Dispatchers.Main) {
                _networkEvents.postValue(NetworkEvent.Error(R.string.network_error_message))
            }
        } catch (e: UnknownHostException) {
            withContext(Dispatchers.Main) {
                _networkEvents.postValue(NetworkEvent.Error(R.string.network_error_message))
            }
        } catch (e: ApiException) {
            // handle error
            withContext(Dispatchers.Main) { _networkEvents.postValue(NetworkEvent.Error(e.apiMessage)) }
        } catch (e: java.lang.Exception) {
            withContext(Dispatchers.Main) { _networkEvents.postValue(NetworkEvent.Error()) }
        }
        // Every caught failure ends here after posting exactly one Error event.
        return false
    }

    /**
     * {@inheritDoc }
     */
    override suspend fun insertEpisodePlayerEntity(episodePlayerEntity: EpisodePlayerEntity) {
        // Room DAO calls must not run on the main thread, so the insert is moved onto IO.
        withContext(Dispatchers.IO) { database.getEpisodePlayerDao().insertEpisodePlayer(episodePlayerEntity) }
    }

    /**
     * {@inheritDoc }
     */
    override suspend fun getEpisodePlayerEntityFromDatabase(
        id: Int,
        streamLink: String
    ): EpisodePlayerEntity? {
        return withContext(Dispatchers.IO) {
            // The pair of id and streamLink selects the entry; the nullable result lets callers
            // handle an entry that is not stored.
            database.getEpisodePlayerDao().getEpisodePlayerEntity(
                id,
                streamLink
            )
        }
    }

    /**
     * {@inheritDoc }
     */
    override suspend fun deleteEpisodePlayerEntityFromDatabase(id: Int, streamLink: String) {
        withContext(Dispatchers.IO) {
            // Uses the same id and streamLink pair as the lookup, so it addresses the entry that
            // getEpisodePlayerEntityFromDatabase returns.
            database.getEpisodePlayerDao().deleteEpisodePlayerEntity(
                id,
                streamLink
            )
        }
    }
}
