/*
 * Fetches the profiling choice lists (goals, motivations, training places, sports, levels) and the
 * main club from ProfilingApi, and pages through the club list. It also sends the user's
 * selections back to the server and reads the user and their clubs from NeonessDatabase. Each
 * suspend fetch posts Loading, runs the call on IO, then posts Success or Error to one shared
 * MutableLiveData. On failure it returns an empty list or null instead of throwing, so callers
 * check networkEvent to tell an empty result from an error. The paging source and saveProfiling
 * report to that same LiveData, while the two database reads post nothing.
 */
package fr.elnobex.neoness.data.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData

import com.google.gson.Gson
import com.google.gson.JsonObject

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.database.NeonessDatabase
import fr.elnobex.neoness.data.database.scheme.NeonessUser
import fr.elnobex.neoness.data.database.scheme.UserClubEntity
import fr.elnobex.neoness.data.model.ProfilingClub
import fr.elnobex.neoness.data.model.ProfilingItem
import fr.elnobex.neoness.data.model.ProfilingLevel
import fr.elnobex.neoness.data.model.ScheduleDay
import fr.elnobex.neoness.data.network.api.ProfilingApi
import fr.elnobex.neoness.data.network.common.ApiException
import fr.elnobex.neoness.data.network.common.NetworkEvent
import fr.elnobex.neoness.data.network.pagination.ClubsDataSource

import java.net.SocketTimeoutException
import java.net.UnknownHostException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow

internal class ProfilingRepositoryImpl(internal val database: NeonessDatabase, internal val api: ProfilingApi) : ProfilingRepository {
    /**
     * Backing field for networkEvent. It is passed into each ClubsDataSource, so paging loads and
     * the suspend calls all report here. Every write uses postValue, which works from any thread;
     * if several values are posted before the main thread runs, observers receive only the last
     * one.
     */
    internal val _networkStates: MutableLiveData<NetworkEvent> = MutableLiveData()

    /**
     * Read-only view of _networkStates for observers, so only this repository and ClubsDataSource
     * can post states.
     */
    override val networkEvent: LiveData<NetworkEvent>
        get() = this._networkStates

    //Récupérer la réponse de la requete des Goals
    override suspend fun getGoals(): List<ProfilingItem> {
        // Loading is posted before switching to IO, so observers see it before the request starts.
        this._networkStates.postValue(NetworkEvent.Loading)
        // The try/catch is an expression, so the last value of whichever branch runs becomes the
        // result of withContext and of getGoals.
        return withContext(Dispatchers.IO) {
            try {
                val response = this@ProfilingRepositoryImpl.api.getGoals()
                // isSuccessful is true only for 2xx codes; a 404 or 500 goes to the else branch.
                if (response.isSuccessful) {
                    this@ProfilingRepositoryImpl._networkStates.postValue(NetworkEvent.Success)
                    // A 2xx response with no body or null data gives an empty list, the same value
                    // as a failure; only the Success vs Error state tells them apart.
                    response.body()?.data ?: emptyList()
                } else {
                    // Throwing here sends non-2xx codes to the ApiException catch below. For
                    // example, code 500 becomes ApiException(500), an Error state and an empty
                    // list.
                    throw ApiException(response.code())
                }
            } catch (e: SocketTimeoutException) {
                // The error is posted before the empty fallback is returned, so observers see
                // Error for this call rather than a leftover Loading.
                withContext(Dispatchers.Main) {
                    this@ProfilingRepositoryImpl._networkStates.postValue(NetworkEvent.Error(R.string.network_error_message))
                }
                // A timeout is turned into an empty list and never reaches the caller; other
                // exception types are not caught and propagate out of getGoals.
                emptyList()
            } catch (e: UnknownHostException) {
                // A host that cannot be resolved, for example with no connectivity, posts the same
                // generic message as a timeout.
                withContext(Dispatchers.Main) {
                    this@ProfilingRepositoryImpl._networkStates.postValue(NetworkEvent.Error(R.string.network_error_message))
                }
                emptyList()
            } catch (e: ApiException) {
                withContext(Dispatchers.Main) {
                    // Unlike the two network catches, the message comes from the exception's
                    // apiMessage rather than the fixed network error string.
                    this@ProfilingRepositoryImpl._networkStates.postValue(NetworkEvent.Error(e.apiMessage))
                }
                emptyList()
            }
        }
    }

    //Récupérer la réponse de la requete des Motivations
    override suspend fun getMotivations(): List<ProfilingItem> {
        // Same Loading, IO call, Success/Error and empty-list fallback sequence as getGoals; only
        // the endpoint differs.
        this._networkStates.postValue(NetworkEvent.Loading)
        return withContext(Dispatchers.IO) {
            try {
                val response = this@ProfilingRepositoryImpl.api.getMotivations()
                if (response.isSuccessful) {
                    this@ProfilingRepositoryImpl._networkStates.postValue(NetworkEvent.Success)
                    response.body()?.data ?: emptyList()
                } else {
                    throw ApiException(response.code())
                }
            } catch (e: SocketTimeoutException) {
                withContext(Dispatchers.Main) {
                    this@ProfilingRepositoryImpl._networkStates.postValue(NetworkEvent.Error(R.string.network_error_message))
                }
                emptyList()
            } catch (e: UnknownHostException) {
                withContext(Dispatchers.Main) {
                    this@ProfilingRepositoryImpl._networkStates.postValue(NetworkEvent.Error(R.string.network_error_message))
                }
                emptyList()
            } catch (e: ApiException) {
                withContext(Dispatchers.Main) {
                    this@ProfilingRepositoryImpl._networkStates.postValue(NetworkEvent.Error(e.apiMessage))
                }
                emptyList()
            }
        }
    }

    //Récupérer la réponse de la requete des Lieux d'Entrainements
    override suspend fun getTrainingPlaces(): List<ProfilingItem> {
        // Same sequence as getGoals, against the training places endpoint.
        this._networkStates.postValue(NetworkEvent.Loading)
        return withContext(Dispatchers.IO) {
            try {
                val response = this@ProfilingRepositoryImpl.api.getTrainingPlaces()
                if (response.isSuccessful) {
                    this@ProfilingRepositoryImpl._networkStates.postValue(NetworkEvent.Success)
                    response.body()?.data ?: emptyList()
                } else {
                    throw ApiException(response.code())
                }
            } catch (e: SocketTimeoutException) {
                withContext(Dispatchers.Main) {
                    this@ProfilingRepositoryImpl._networkStates.postValue(NetworkEvent.Error(R.string.network_error_message))
                }
                emptyList()
            } catch (e: UnknownHostException) {
                withContext(Dispatchers.Main) {
                    this@ProfilingRepositoryImpl._networkStates.postValue(NetworkEvent.Error(R.string.network_error_message))
                }
                emptyList()
            } catch (e: ApiException) {
                withContext(Dispatchers.Main) {
                    this@ProfilingRepositoryImpl._networkStates.postValue(NetworkEvent.Error(e.apiMessage))
                }
                emptyList()
            }
        }
    }

    //Récupérer la réponse de la requete des Sports
    override suspend fun getSports(): List<ProfilingItem> {
        // Same sequence as getGoals, against the sports endpoint.
        this._networkStates.postValue(NetworkEvent.Loading)
        return withContext(Dispatchers.IO) {
            try {
                val response = this@ProfilingRepositoryImpl.api.getSports()
                if (response.isSuccessful) {
                    this@ProfilingRepositoryImpl._networkStates.postValue(NetworkEvent.Success)
                    response.body()?.data ?: emptyList()
                } else {
                    throw ApiException(response.code())
                }
            } catch (e: SocketTimeoutException) {
                withContext(Dispatchers.Main) {
                    this@ProfilingRepositoryImpl._networkStates.postValue(NetworkEvent.Error(R.string.network_error_message))
                }
                emptyList()
            } catch (e: UnknownHostException) {
                withContext(Dispatchers.Main) {
                    this@ProfilingRepositoryImpl._networkStates.postValue(NetworkEvent.Error(R.string.network_error_message))
                }
                emptyList()
            } catch (e: ApiException) {
                withContext(Dispatchers.Main) {
                    this@ProfilingRepositoryImpl._networkStates.postValue(NetworkEvent.Error(e.apiMessage))
                }
                emptyList()
            }
        }
    }

    //Récupérer la réponse de la requete des Clubs Principaux
    override suspend fun getMainClub(): ProfilingClub? {
        // Same flow, but the result is a single nullable club. Null is returned both on every
        // failure and on a 2xx response with no body or data, so a null result alone does not mean
        // an error.
        this._networkStates.postValue(NetworkEvent.Loading)
        return withContext(Dispatchers.IO) {
            try {
                val response = this@ProfilingRepositoryImpl.api.getMainClub()
                if (response.isSuccessful) {
                    this@ProfilingRepositoryImpl._networkStates.postValue(NetworkEvent.Success)
                    response.body()?.data
                } else {
                    throw ApiException(response.code())
                }
            } catch (e: SocketTimeoutException) {
                withContext(Dispatchers.Main) {
                    this@ProfilingRepositoryImpl._networkStates.postValue(NetworkEvent.Error(R.string.network_error_message))
                }
                null
            } catch (e: UnknownHostException) {
                withContext(Dispatchers.Main) {
                    this@ProfilingRepositoryImpl._networkStates.postValue(NetworkEvent.Error(R.string.network_error_message))
                }
                null
            } catch (e: ApiException) {
                withContext(Dispatchers.Main) {
                    this@ProfilingRepositoryImpl._networkStates.postValue(NetworkEvent.Error(e.apiMessage))
                }
                null
            }
        }
    }

    /**
     * Not a suspend call and posts no Loading itself; status comes from ClubsDataSource through
     * the shared LiveData. The factory lambda builds a fresh ClubsDataSource each time Paging
     * needs a new source, for example after a refresh. Pages hold 15 items, the first load is also
     * 15, and prefetchDistance 1 requests the next page when the list is within one item of the
     * loaded edge.
     */
    override fun getClubs(): Flow<PagingData<ProfilingClub>> {
        return Pager(
            config = PagingConfig(
                pageSize = 15,
                prefetchDistance = 1,
                enablePlaceholders = true,
                initialLoadSize = 15
            ),
            pagingSourceFactory = {
                ClubsDataSource(this@ProfilingRepositoryImpl.api, this@ProfilingRepositoryImpl._networkStates)
            }
        ).flow
    }

    //Récupérer la réponse de la requete des Levels
    override suspend fun getLevels(): List<ProfilingLevel> {
        // Same sequence as getGoals, returning ProfilingLevel values instead of ProfilingItem.
        this._networkStates.postValue(NetworkEvent.Loading)
        return withContext(Dispatchers.IO) {
            try {
                val response = this@ProfilingRepositoryImpl.api.getLevels()
                if (response.isSuccessful) {
                    this@ProfilingRepositoryImpl._networkStates.postValue(NetworkEvent.Success)
                    response.body()?.data ?: emptyList()
                } else {
                    throw ApiException(response.code())
                }
            } catch (e: SocketTimeoutException) {
                withContext(Dispatchers.Main) {
                    this@ProfilingRepositoryImpl._networkStates.postValue(NetworkEvent.Error(R.string.network_error_message))
                }
                emptyList()
            } catch (e: UnknownHostException) {
                withContext(Dispatchers.Main) {
                    this@ProfilingRepositoryImpl._networkStates.postValue(NetworkEvent.Error(R.string.network_error_message))
                }
                emptyList()
            } catch (e: ApiException) {
                withContext(Dispatchers.Main) {
                    this@ProfilingRepositoryImpl._networkStates.postValue(NetworkEvent.Error(e.apiMessage))
                }
                emptyList()
            }
        }
    }

    //Envoyer au serveur la requete d'enregistrement des différentes données
    override suspend fun saveProfiling(
        selectedGoals: Map<ProfilingItem, Boolean>,
        selectedMotivations: Map<ProfilingItem, Boolean>,
        selectedTrainingPlaces: Map<ProfilingItem, Boolean>,
        selectedSports: Map<ProfilingItem, Boolean>,
        frequency: Int,
        selectedClubs: Set<ProfilingClub>,
        selectedLevel: Int,
        scheduler: List<ScheduleDay>
    ): Boolean {
        // Loading is posted once, before the body is built, so serialization and the request count
        // as one operation for observers.
        this._networkStates.postValue(NetworkEvent.Loading)
        try {
            // The JSON is built on Default, a CPU dispatcher, and only the network call moves to
            // IO below.
            val body = withContext(Dispatchers.Default) {
                val gson = Gson()
                JsonObject().apply {
                    // frequency and selectedLevel are sent as plain numbers, without any check or
                    // mapping.
                    addProperty("frequency", frequency)
                    addProperty("level", selectedLevel)
                    add("scheduler", gson.toJsonTree(scheduler))
                    // filterValues keeps only entries mapped to true. For example, {A=true,
                    // B=false} sends [A], with each item serialized as a whole ProfilingItem
                    // object.
                    add("goals", gson.toJsonTree(selectedGoals.filterValues { it }.keys))
                    add("motivations", gson.toJsonTree(selectedMotivations.filterValues { it }.keys))
                    add("training_places", gson.toJsonTree(selectedTrainingPlaces.filterValues { it }.keys))
                    add("sports", gson.toJsonTree(selectedSports.filterValues { it }.keys))
                    // Every club in the set is sent; unlike the four maps above, nothing is
                    // filtered.
                    add("clubs", gson.toJsonTree(selectedClubs))
                }
            }
            val response = withContext(Dispatchers.IO) {
                this@ProfilingRepositoryImpl.api.saveProfiling(body)
            }

            if(response.isSuccessful) {
                this._networkStates.postValue(NetworkEvent.Success)
            } else {
                // The thrown ApiException is caught by the ApiException branch below, which posts
                // Error and leads to the false return.
                throw ApiException(response.code())
            }

            // true is returned only after Success has been posted for a 2xx response.
            return true
        } catch (e: SocketTimeoutException) {
            withContext(Dispatchers
                .Main) {
                this@ProfilingRepositoryImpl._networkStates.postValue(NetworkEvent.Error(R.string.network_error_message))
            }
        } catch (e: UnknownHostException) {
            withContext(Dispatchers
                .Main) {
                this@ProfilingRepositoryImpl._networkStates.postValue(NetworkEvent.Error(R.string.network_error_message))
            }
        } catch (e: ApiException) {
            withContext(Dispatchers
                .Main) {
                this@ProfilingRepositoryImpl._networkStates.postValue(NetworkEvent.Error(e.apiMessage))
            }
        } catch (e: Exception) {
            withContext(Dispatchers
                .Main) {
                this@ProfilingRepositoryImpl._networkStates.postValue(NetworkEvent.Error(R.string.network_error_message))
            }
        }

        // Reached only after one of the catch branches has posted an Error.
        return false
    }

    /**
     * Returns the DAO's LiveData as is, with no dispatcher switch and no networkEvent update.
     */
    override fun fetchUserFromDatabase(): LiveData<NeonessUser?> {
        return this.database.getUserDao().getUser()
    }

    /**
     * The query runs on IO and posts no status; any exception from the DAO propagates to the
     * caller.
     */
    override suspend fun fetchUserClub(): List<UserClubEntity> {
        return withContext(Dispatchers.IO) {
            this@ProfilingRepositoryImpl.database.getClubDao().getUserClubs()
        }
    }
}
