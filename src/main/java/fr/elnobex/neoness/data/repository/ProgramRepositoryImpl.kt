/*
 * Fetches training programs, schedules and favorites from ProgramApi, and reports the state of
 * each request through one shared LiveData of NetworkEvent values. Single calls switch to
 * Dispatchers.IO, call the API and pass the HTTP response through unwrap with the same event
 * stream. Timeouts, unknown hosts and other exceptions become Timeout, NetworkError and Failure
 * events, and the call then returns null or false. The two paged lists instead build a Pager whose
 * data sources receive the API and the same event stream, so paging loads report to the same
 * observers as single calls. Most single calls post Loading before switching threads.
 */
package fr.elnobex.neoness.data.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import fr.elnobex.neoness.data.model.ProfilingItem
import fr.elnobex.neoness.data.model.Program
import fr.elnobex.neoness.data.model.ProgramSchedule
import fr.elnobex.neoness.data.network.api.ProgramApi
import fr.elnobex.neoness.data.network.common.ApiException
import fr.elnobex.neoness.data.network.common.NetworkEvent
import fr.elnobex.neoness.data.network.common.unwrap
import fr.elnobex.neoness.data.network.pagination.FavoriteProgramDataSource
import fr.elnobex.neoness.data.network.pagination.ProgramDataSource
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow

/**
 * Holds no cached results, so every method call goes back to the API and returns only what that
 * request produced.
 */
internal class ProgramRepositoryImpl(private val api: ProgramApi) : ProgramRepository {

    /**
     * Backing stream written by every method here and handed to unwrap and to both paging data
     * sources, while observers read it through networkEvents. Because postValue merges values
     * posted before the main thread runs, an observer can miss a quick Loading that is followed at
     * once by another event.
     */
    internal val _networkEvents = MutableLiveData<NetworkEvent>()
    override val networkEvents: LiveData<NetworkEvent> get() = _networkEvents

    /**
     * Returns a new paging flow for the catalogue, and goals filter the request only when at least
     * one is given.
     */
    override suspend fun getPrograms(goals: List<ProfilingItem>, isCustomised: Boolean): Flow<PagingData<Program>> {
        val body = JsonObject()
        if (goals.isNotEmpty()) {
            val array = JsonArray()
            // Ids of zero or below are skipped, so goals with ids 3, 0 and 7 send [3, 7]. If every
            // id is skipped, an empty goals array is still sent, because the key is added whenever
            // the list is non-empty.
            goals.forEach { if (it.id > 0) array.add(it.id) }
            body.add("goals", array)
        }
        // Fifteen items per page with a prefetch distance of one means the next page is requested
        // only when the last loaded item is reached. Setting initialLoadSize to 15 keeps the first
        // load from using the Paging default of three pages.
        return Pager(
            PagingConfig(
                pageSize = 15,
                prefetchDistance = 1,
                enablePlaceholders = true,
                initialLoadSize = 15
            )
        ) {
            // The factory runs again on each invalidation because a PagingSource cannot be reused.
            // Every new source gets this same body object, so it must not be changed after this
            // method returns.
            ProgramDataSource(
                api,
                body,
                _networkEvents,
                isCustomised
            )
        }
            .flow

    }

    /**
     * Returns null only when an exception is caught. When unwrap yields null, the default program
     * below is returned instead, so callers can treat null as a failed request.
     */
    override suspend fun getCurrentProgram(): Program? {
        _networkEvents.postValue(NetworkEvent.Loading)
        // Returned when the server answers successfully but without a current program
        val program = Program(
            0, null, null, null, null, null, null, 0, null, 0L, 0L,
            null, null, null, null, null, false, null, null, false, false
        )
        // Loading was posted on the caller's thread before this switch, so it is queued before the
        // request starts.
        return withContext(Dispatchers.IO) {
            return@withContext try {
                val response = api.getCurrentProgram()
                return@withContext response.unwrap(_networkEvents) {
                    // error throws IllegalStateException. If it leaves unwrap, the generic catch
                    // below turns it into a Failure event.
                    response.body()?.data ?: error("Body is null")
                } ?: program
            } catch (e: SocketTimeoutException) {
                withContext(Dispatchers.Main) {
                    _networkEvents.postValue(NetworkEvent.Timeout)
                }
                null
            } catch (e: UnknownHostException) {
                withContext(Dispatchers.Main) {
                    _networkEvents.postValue(NetworkEvent.NetworkError)
                }
                null
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    _networkEvents.postValue(NetworkEvent.Failure)
                }
                return@withContext null
            }
        }
    }

    /**
     * Same flow as getCurrentProgram but with no fallback object, so a null from unwrap reaches
     * the caller and looks the same as a caught exception.
     */
    override suspend fun getProgram(id: Int): Program? {
        _networkEvents.postValue(NetworkEvent.Loading)
        return withContext(Dispatchers.IO) {
            return@withContext try {
                val response = api.getProgram(id)
                return@withContext response.unwrap(_networkEvents) {
                    response.body()?.data ?: error("Body is null")
                }
            } catch (e: SocketTimeoutException) {
                withContext(Dispatchers.Main) {
                    _networkEvents.postValue(NetworkEvent.Timeout)
                }
                null
            } catch (e: UnknownHostException) {
                withContext(Dispatchers.Main) {
                    _networkEvents.postValue(NetworkEvent.NetworkError)
                }
                null
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    _networkEvents.postValue(NetworkEvent.Failure)
                }
                null
            }
        }
    }

    /**
     * Does not post Loading first. It calls the same endpoint with the same arguments as
     * fetchProgramSchedule and handles errors the same way.
     */
    override suspend fun getProgramScheduleOfWeek(id: Int, order: Int): List<ProgramSchedule>? =
        withContext(Dispatchers.IO) {
            return@withContext try {
                val response = api.getProgramSchedules(id, order)
                return@withContext response.unwrap(_networkEvents) {
                    response.body()?.data ?: error("Body is null")
                }
            } catch (e: SocketTimeoutException) {
                withContext(Dispatchers.Main) {
                    _networkEvents.postValue(NetworkEvent.Timeout)
                }
                null
            } catch (e: UnknownHostException) {
                withContext(Dispatchers.Main) {
                    _networkEvents.postValue(NetworkEvent.NetworkError)
                }
                null
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    _networkEvents.postValue(NetworkEvent.Failure)
                }
                null
            }
        }

    /**
     * Same behaviour as getProgramScheduleOfWeek, but the two share no code, so a change to one
     * does not reach the other.
     */
    override suspend fun fetchProgramSchedule(
        id: Int,
        order: Int
    ): List<ProgramSchedule>? = withContext(Dispatchers.IO) {
        return@withContext try {
            val response = api.getProgramSchedules(id, order)
            return@withContext response.unwrap(_networkEvents) {
                response.body()?.data ?: error("Body is null")
            }
        } catch (e: SocketTimeoutException) {
            withContext(Dispatchers.Main) {
                _networkEvents.postValue(NetworkEvent.Timeout)
            }
            null
        } catch (e: UnknownHostException) {
            withContext(Dispatchers.Main) {
                _networkEvents.postValue(NetworkEvent.NetworkError)
            }
            null
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                _networkEvents.postValue(NetworkEvent.Failure)
            }
            null
        }
    }

    /**
     * Posts Loading, then returns the program the server sends back once following starts, or null
     * after the matching error event.
     */
    override suspend fun startProgramToFollow(id: Int): Program? {
        _networkEvents.postValue(NetworkEvent.Loading)
        return withContext(Dispatchers.IO) {
            return@withContext try {
                val response = api.startProgramToFollow(id)
                return@withContext response.unwrap(_networkEvents) {
                    response.body()?.data ?: error("Body is null")
                }
            } catch (e: SocketTimeoutException) {
                withContext(Dispatchers.Main) {
                    _networkEvents.postValue(NetworkEvent.Timeout)
                }
                null
            } catch (e: UnknownHostException) {
                withContext(Dispatchers.Main) {
                    _networkEvents.postValue(NetworkEvent.NetworkError)
                }
                null
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    _networkEvents.postValue(NetworkEvent.Failure)
                }
                null
            }
        }
    }

    /**
     * Mirrors startProgramToFollow on the stop endpoint, with the same Loading event and the same
     * error mapping.
     */
    override suspend fun stopFollowingProgram(id: Int): Program? {
        _networkEvents.postValue(NetworkEvent.Loading)
        return withContext(Dispatchers.IO) {
            return@withContext try {
                val response = api.stopFollowingProgram(id)
                return@withContext response.unwrap(_networkEvents) {
                    response.body()?.data ?: error("Body is null")
                }
            } catch (e: SocketTimeoutException) {
                withContext(Dispatchers.Main) {
                    _networkEvents.postValue(NetworkEvent.Timeout)
                }
                null
            } catch (e: UnknownHostException) {
                withContext(Dispatchers.Main) {
                    _networkEvents.postValue(NetworkEvent.NetworkError)
                }
                null
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    _networkEvents.postValue(NetworkEvent.Failure)
                }
                null
            }
        }
    }

    /**
     * Succeeds on any successful status without reading the body, so the caller learns only that
     * the toggle went through, not the new favorite state.
     */
    override suspend fun toggleProgramFavorite(id: Int): Boolean {
        _networkEvents.postValue(NetworkEvent.Loading)
        return withContext(Dispatchers.IO) {
            return@withContext try {
                val response = api.toggleProgramFavorite(id)
                if (!response.isSuccessful) {
                    // A failing status such as 404 becomes ApiException(404), which the catch
                    // below reports as NetworkEvent.Error carrying that exception rather than as
                    // the generic Failure.
                    throw ApiException(response.code())
                }
                // Posted straight from the IO thread, which postValue allows.
                _networkEvents.postValue(NetworkEvent.Success)
                true
            } catch (e: SocketTimeoutException) {
                withContext(Dispatchers.Main) {
                    _networkEvents.postValue(NetworkEvent.Timeout)
                }
                false
            } catch (e: UnknownHostException) {
                withContext(Dispatchers.Main) {
                    _networkEvents.postValue(NetworkEvent.NetworkError)
                }
                false
            } catch (e: ApiException) {
                withContext(Dispatchers.Main) {
                    _networkEvents.postValue(NetworkEvent.Error(e))
                }
                false
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    _networkEvents.postValue(NetworkEvent.Failure)
                }
                false
            }
        }
    }

    /**
     * Unlike most calls here, an ApiException escaping the request or unwrap is reported as Error
     * with that exception instead of Failure.
     */
    override suspend fun getFavoritePrograms(): List<Program>? {
        _networkEvents.postValue(NetworkEvent.Loading)
        return withContext(Dispatchers.IO) {
            return@withContext try {
                val response = api.getFavoritePrograms()
                return@withContext response.unwrap(_networkEvents) {
                    response.body()?.data ?: error("Body is null")
                }
            } catch (e: SocketTimeoutException) {
                withContext(Dispatchers.Main) {
                    _networkEvents.postValue(NetworkEvent.Timeout)
                }
                null
            } catch (e: UnknownHostException) {
                withContext(Dispatchers.Main) {
                    _networkEvents.postValue(NetworkEvent.NetworkError)
                }
                null
            } catch (e: ApiException) {
                withContext(Dispatchers.Main) {
                    _networkEvents.postValue(NetworkEvent.Error(e))
                }
                null
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    _networkEvents.postValue(NetworkEvent.Failure)
                }
                null
            }
        }
    }

    /**
     * Asks the program list endpoint for locked programs with isCustomised set to 0, in one
     * unpaged call. It posts no Loading, and its catch returns null for every exception without
     * posting any event.
     */
    override suspend fun getLockedPrograms(): List<Program>? = withContext(Dispatchers.IO) {
        try {
            val response = api.getPrograms(JsonObject().apply { addProperty("is_locked", true) }, isCustomised = 0)
            response.unwrap(_networkEvents) { response.body()?.data ?: error("Body is null") }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Replaces one program day with another inside programId and returns the schedule list the
     * server sends back. It posts no Loading first.
     */
    override suspend fun changeProgram(
        programId: Int,
        oldId: Int,
        newId: Int
    ): List<ProgramSchedule>? = withContext(Dispatchers.IO) {
        return@withContext try {
            val json = JsonObject()
            // With oldId 12 and newId 15, the body is
            // {"old_program_day_id":12,"new_program_day_id":15}.
            json.addProperty("old_program_day_id", oldId)
            json.addProperty("new_program_day_id", newId)

            val response = api.changeProgram(programId, json)
            return@withContext response.unwrap(_networkEvents) {
                response.body()?.data ?: error("Body is null")
            }
        } catch (e: SocketTimeoutException) {
            withContext(Dispatchers.Main) {
                _networkEvents.postValue(NetworkEvent.Timeout)
            }
            null
        } catch (e: UnknownHostException) {
            withContext(Dispatchers.Main) {
                _networkEvents.postValue(NetworkEvent.NetworkError)
            }
            null
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                _networkEvents.postValue(NetworkEvent.Failure)
            }
            null
        }
    }

    /**
     * Uses the same page settings as getPrograms but sends no request body. The factory builds a
     * new FavoriteProgramDataSource each time the pager invalidates.
     */
    override suspend fun getFavoriteProgramPaging(): Flow<PagingData<Program>> {
        return Pager(
            PagingConfig(
                pageSize = 15,
                prefetchDistance = 1,
                enablePlaceholders = true,
                initialLoadSize = 15
            )
        ) {
            FavoriteProgramDataSource(api, _networkEvents)
        }
            .flow

    }
}
