/*
 * Implements UserRepository on top of UserApi, the DAOs of NeonessDatabase and SharedPreferences,
 * moving network and storage work onto Dispatchers.IO. Most public methods first post
 * NetworkEvent.Loading to _networkStates, run the request off the main thread, and then post
 * Success or pass the failure to a report helper on Dispatchers.Main. Failures are sorted by type
 * (SocketTimeoutException, UnknownHostException, ApiException, which is also thrown locally for
 * unsuccessful responses, and a final catch-all), and each method chooses its own Boolean or null
 * result for each branch. fetchUserRemote is the main write path: it stores the user row, then the
 * user's child collections keyed by user.id, then the Batch identifier and two preference flags.
 */
package fr.elnobex.neoness.data.repository

import android.content.SharedPreferences
import androidx.core.content.edit
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.batch.android.Batch
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import fr.elnobex.neoness.app.view.extension.getErrorMessageFromApi
import fr.elnobex.neoness.data.database.NeonessDatabase
import fr.elnobex.neoness.data.database.scheme.NeonessUser
import fr.elnobex.neoness.data.database.scheme.UserEntity
import fr.elnobex.neoness.data.model.ApiErrorResponse
import fr.elnobex.neoness.data.model.Badge
import fr.elnobex.neoness.data.model.Book
import fr.elnobex.neoness.data.model.MinimalTraining
import fr.elnobex.neoness.data.model.PastEvent
import fr.elnobex.neoness.data.model.Statistics
import fr.elnobex.neoness.data.model.TutorialVideoResponse
import fr.elnobex.neoness.data.model.User
import fr.elnobex.neoness.data.model.toUserClubEntity
import fr.elnobex.neoness.data.model.toUserMotivationEntity
import fr.elnobex.neoness.data.model.toUserProfilingGoalEntity
import fr.elnobex.neoness.data.model.toUserSportEntity
import fr.elnobex.neoness.data.model.toUserSubscriptionOptionEntity
import fr.elnobex.neoness.data.model.toUserTrainingPlaceEntity
import fr.elnobex.neoness.data.network.api.UserApi
import fr.elnobex.neoness.data.network.common.ApiException
import fr.elnobex.neoness.data.network.common.NetworkEvent
import fr.elnobex.neoness.data.network.common.unwrap
import java.io.File
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * All three dependencies are internal vals, so helper functions that receive this instance, such
 * as SuggestedTrainingFetcher or SendViewCall, can reach api, database and preferences directly.
 */
internal class UserRepositoryImpl(
    internal val database: NeonessDatabase,
    internal val api: UserApi,
    internal val preferences: SharedPreferences
) : UserRepository {

    /**
     * Shared status stream for every request; it is exposed read-only as networkEvent and also
     * passed into helpers. postValue can be called from any thread, but LiveData delivers only the
     * latest pending value, so a Loading quickly followed by Success may reach observers as
     * Success alone.
     */
    val _networkStates = MutableLiveData<NetworkEvent>()
    override val networkEvent: LiveData<NetworkEvent>
        get() = _networkStates

    override suspend fun fetchUser(): User? {
        _networkStates.postValue(NetworkEvent.Loading)
        return withContext(Dispatchers.IO) {
            fetchUserRemote()
        }
    }

    override suspend fun updateAvatar(image: File): JsonObject? {
        _networkStates.postValue(NetworkEvent.Loading)
        return withContext(Dispatchers.IO) {
            updateAvatarRemote(image)
        }
    }

    /**
     * Reads straight from the DAO with no network call and no Loading event; observers get updates
     * as the stored user row changes.
     */
    override fun fetchUserFromDatabase(): LiveData<NeonessUser?> {
        return database.getUserDao().getUser()
    }

    /**
     * The result is not returned; block is handed to fetchStatisticsWork inside the IO context,
     * which decides when and with what value it is called.
     */
    override suspend fun fetchStatistics(block: (Statistics?) -> Unit) {
        _networkStates.postValue(NetworkEvent.Loading)
        withContext(Dispatchers.IO) {
            fetchStatisticsWork(block)
        }
    }

    override suspend fun getSuggestedTraining(): List<MinimalTraining>? {
        _networkStates.postValue(NetworkEvent.Loading)
        return withContext(Dispatchers.IO) {
            // The fetcher is built around this repository and then invoked as a function, so its
            // result becomes the return value.
            SuggestedTrainingFetcher(this@UserRepositoryImpl)()
        }
    }

    override suspend fun getUpcomingCourses(): List<Book>? {
        _networkStates.postValue(NetworkEvent.Loading)
        return withContext(Dispatchers.IO) {
            loadUpcomingCourses()
        }
    }

    override suspend fun getUpcomingSlots(): List<Book>? {
        _networkStates.postValue(NetworkEvent.Loading)
        return withContext(Dispatchers.IO) {
            // This two-argument call resolves to a separate getUpcomingSlots taking the api and
            // the state LiveData, not to this override, so it does not recurse.
            getUpcomingSlots(api, _networkStates)
        }
    }

    override suspend fun getPastEvents(url: String?): Pair<PastEvent?, String?>? {
        _networkStates.postValue(NetworkEvent.Loading)
        return withContext(Dispatchers.IO) {
            getPastEventsSuspend(url)
        }
    }

    /**
     * status is invoked only for an unsuccessful HTTP response. A success posts Success and
     * returns true; an API error or unexpected exception is reported and returns false.
     */
    override suspend fun ping(status: (Int, String) -> Unit): Boolean {
        _networkStates.postValue(NetworkEvent.Loading)
        try {
            val response = withContext(Dispatchers.IO) {
                UserRepositoryImpl_ping_pingResponse(api)
            }
            if (response.isSuccessful) {
                _networkStates.postValue(NetworkEvent.Success)
                return true
            } else {
                // The caller receives the code and the raw HTTP reason phrase before the
                // ApiException thrown next is caught below and reported a second time through
                // reportApiError.
                status(response.code(), response.raw().message)
                throw ApiException(response.code())
            }
        } catch (e: ApiException) {
            // Report helpers are always called on the main dispatcher, while the request itself
            // ran on IO.
            withContext(Dispatchers.Main) {
                reportApiError(e)
            }
            return false
        } catch (e: SocketTimeoutException) {
            // Timeouts and unreachable hosts are reported as success
            return true
        } catch (e: UnknownHostException) {
            return true
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                reportFailure()
            }
            return false
        }
    }

    /**
     * The body sent is {"id": id, "type": viewType}. Unlike ping, timeouts and unknown hosts are
     * reported through their helpers, yet still return true; only API errors and other exceptions
     * return false.
     */
    override suspend fun sendView(id: Int, viewType: String): Boolean {
        _networkStates.postValue(NetworkEvent.Loading)
        try {
            val jsonObject = JsonObject()
            jsonObject.addProperty("id", id)
            jsonObject.addProperty("type", viewType)
            val response = withContext(Dispatchers.IO) {
                // The call object is built with this repository and the body, then invoked with
                // the withContext scope as its receiver.
                SendViewCall(this@UserRepositoryImpl, jsonObject)(this)
            }
            if (response.isSuccessful) {
                _networkStates.postValue(NetworkEvent.Success)
                return true
            } else {
                // Thrown inside the try so the ApiException branch below handles it; the catch-all
                // must stay last, or it would take this case too.
                throw ApiException(response.code())
            }
        } catch (e: SocketTimeoutException) {
            withContext(Dispatchers.Main) {
                reportTimeout()
            }
            return true
        } catch (e: UnknownHostException) {
            withContext(Dispatchers.Main) {
                reportNetworkError()
            }
            return true
        } catch (e: ApiException) {
            withContext(Dispatchers.Main) {
                reportApiError(e)
            }
            return false
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                reportFailure()
            }
            return false
        }
    }

    /**
     * Sends {"activate": isActivated}. The local notification state is written only after the
     * server accepts the change, and every failure branch returns false.
     */
    override suspend fun enableOrDisablePush(isActivated: Boolean): Boolean {
        _networkStates.postValue(NetworkEvent.Loading)
        try {
            val jsonObject = JsonObject()
            jsonObject.addProperty("activate", isActivated)
            val response = withContext(Dispatchers.IO) {
                enableOrDisablePushResponse(jsonObject)
            }
            if (response.isSuccessful) {
                // Stores 1 for activated and 0 otherwise. This DAO call runs in the caller's
                // context, not inside the IO block used for the request.
                database.getUserDao().updateNotificationState(if (isActivated) 1 else 0)
                _networkStates.postValue(NetworkEvent.Success)
                return true
            } else {
                throw ApiException(response.code())
            }
        } catch (e: ApiException) {
            withContext(Dispatchers.Main) {
                reportApiError(e)
            }
            return false
        } catch (e: SocketTimeoutException) {
            withContext(Dispatchers.Main) {
                reportTimeout()
            }
            return false
        } catch (e: UnknownHostException) {
            withContext(Dispatchers.Main) {
                reportNetworkError()
            }
            return false
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                reportFailure()
            }
            return false
        }
    }

    override suspend fun getBadges(): List<Badge>? {
        _networkStates.postValue(NetworkEvent.Loading)
        return withContext(Dispatchers.IO) {
            getBadgesBody()
        }
    }

    override suspend fun getTutorialVideo(): TutorialVideoResponse? {
        _networkStates.postValue(NetworkEvent.Loading)
        return withContext(Dispatchers.IO) {
            TutorialVideoFetch(this@UserRepositoryImpl).fetch()
        }
    }

    /**
     * A success hands the Success posting to a helper on Main rather than posting it here. An
     * unsuccessful response does not throw; its validation errors are parsed and posted instead.
     */
    override suspend fun postRatingForPastBook(id: Int, jsonObject: JsonObject): Boolean {
        _networkStates.postValue(NetworkEvent.Loading)
        try {
            val response = withContext(Dispatchers.IO) {
                PostRatingForPastBookCall(this@UserRepositoryImpl, id, jsonObject)(this)
            }
            if (response.isSuccessful) {
                withContext(Dispatchers.Main) {
                    mutableLiveData_ping_postRatingSuccess(_networkStates)
                }
                return true
            } else {
                // If no error message can be extracted, nothing is posted and the method simply
                // returns false.
                response.getErrorMessageFromApi()?.let { gsonError ->
                    val apiError: ApiErrorResponse =
                        Gson().fromJson(gsonError, object : TypeToken<ApiErrorResponse>() {}.type)
                    // errors maps each field to a list of messages, and each field becomes its own
                    // postApiMessage call.
                    val keys = apiError.errors.keys
                    keys.takeIf { it.isNotEmpty() }?.let {
                        for (key in it) {
                            // The lines for one key are joined with newlines, and a newline is
                            // added only after non-blank text. For example, ["a","b"] gives
                            // "a\nb", while ["","x"] gives just "x".
                            var error = ""
                            apiError.errors[key]?.forEach { singleErrorLine ->
                                if (error.isNotBlank()) error += "\n"
                                error += singleErrorLine
                            }
                            withContext(Dispatchers.Main) {
                                postApiMessage(error)
                            }
                        }
                    }
                }
                return false
            }
        } catch (e: SocketTimeoutException) {
            withContext(Dispatchers.Main) {
                reportTimeout()
            }
            return false
        } catch (e: UnknownHostException) {
            withContext(Dispatchers.Main) {
                reportNetworkError()
            }
            return false
        } catch (e: ApiException) {
            withContext(Dispatchers.Main) {
                reportApiError(e)
            }
            return false
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                reportFailure()
            }
            return false
        }
    }

    /**
     * Sends {"email": email}. The server's "message" is shown on failure, and every path other
     * than success returns false.
     */
    override suspend fun forgotPassword(email: String): Boolean {
        _networkStates.postValue(NetworkEvent.Loading)
        try {
            val jsonObject = JsonObject()
            jsonObject.addProperty("email", email)
            val response = withContext(Dispatchers.IO) {
                forgotPasswordResponse(jsonObject)
            }
            if (response.isSuccessful) {
                withContext(Dispatchers.Main) {
                    forgotPasswordSuccess()
                }
                return true
            } else {
                // The error body is read once as a string and must be a JSON object; otherwise the
                // parse throws, and the catch-all branch reports a generic failure.
                val errorMessage = JsonParser.parseString(response.errorBody()?.string()).asJsonObject
                    ?.get("message")?.asString
                withContext(Dispatchers.Main) {
                    forgotPasswordApiMessage(errorMessage)
                }
                return false
            }
        } catch (e: SocketTimeoutException) {
            withContext(Dispatchers.Main) {
                reportTimeout()
            }
            return false
        } catch (e: UnknownHostException) {
            withContext(Dispatchers.Main) {
                reportNetworkError()
            }
            return false
        } catch (e: ApiException) {
            withContext(Dispatchers.Main) {
                reportApiError(e)
            }
            return false
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                reportFailure()
            }
            return false
        }
    }

    /**
     * The request carries no flag. syncEnabled only sets the local value, 1 when true and 0 when
     * false, after the server accepts the call. Success returns the server's "message"; every
     * failure returns null after its handler has run on the main thread.
     */
    override suspend fun enableOrDisableSync(syncEnabled: Boolean): String? {
        _networkStates.postValue(NetworkEvent.Loading)
        try {
            val response = withContext(Dispatchers.IO) {
                fetchEnableOrDisableSync()
            }
            if (response.isSuccessful) {
                // Unlike enableOrDisablePush, this DAO write is moved to IO explicitly; the stored
                // value is 0 when syncEnabled is false and 1 otherwise.
                withContext(Dispatchers.IO) { database.getUserDao().updateSyncEnabled(if(!syncEnabled) 0 else 1) }
                return withContext(Dispatchers.Main) {
                    enableOrDisableSyncMessage(response)
                }
            } else {
                // Parsed the same way as in forgotPassword, so a body that is not a JSON object
                // falls through to the catch-all branch.
                val errorMessage = JsonParser.parseString(response.errorBody()?.string()).asJsonObject
                    ?.get("message")?.asString
                withContext(Dispatchers.Main) {
                    postApiMessage(errorMessage)
                }
                return null
            }
        } catch (e: SocketTimeoutException) {
            withContext(Dispatchers.Main) {
                reportTimeout()
            }
            return null
        } catch (e: UnknownHostException) {
            withContext(Dispatchers.Main) {
                reportNetworkError()
            }
            return null
        } catch (e: ApiException) {
            withContext(Dispatchers.Main) {
                reportApiError(e)
            }
            return null
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                reportFailure()
            }
            return null
        }
    }

    /**
     * Mirrors ping without a status callback. Only API errors and unexpected exceptions return
     * false.
     */
    override suspend fun skipProfiling(): Boolean {
        _networkStates.postValue(NetworkEvent.Loading)
        try {
            val response = withContext(Dispatchers.IO) {
                skipProfilingResponse()
            }
            if (response.isSuccessful) {
                _networkStates.postValue(NetworkEvent.Success)
                return true
            } else {
                throw ApiException(response.code())
            }
        } catch (e: ApiException) {
            withContext(Dispatchers.Main) {
                reportApiError(e)
            }
            return false
        } catch (e: SocketTimeoutException) {
            // Timeouts and unreachable hosts are reported as success
            return true
        } catch (e: UnknownHostException) {
            return true
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                reportFailure()
            }
            return false
        }
    }

    /**
     * Purely local read: no Loading event is posted and no network call is made.
     */
    override suspend fun fetchUserEntity(): UserEntity? {
        return withContext(Dispatchers.IO) {
            userEntityLocal()
        }
    }

    /**
     * Posts Loading, but any later state depends on trainingSettingsLocal; the result is its
     * Boolean.
     */
    override suspend fun updateTrainingSettings(autoPlay: Boolean, playSound: Boolean): Boolean {
        _networkStates.postValue(NetworkEvent.Loading)
        return withContext(Dispatchers.IO) {
            trainingSettingsLocal(autoPlay, playSound)
        }
    }

    override suspend fun deleteAccount(): Boolean {
        _networkStates.postValue(NetworkEvent.Loading)
        return withContext(Dispatchers.IO) {
            performDeleteAccount()
        }
    }

    /**
     * Wraps its own body in IO so it can also be called without the public fetchUser wrapper.
     * Every exception branch returns null after running its report helper on Main.
     */
    private suspend fun fetchUserRemote(): User? = withContext(Dispatchers.IO) {
        try {
            // unwrap publishes the outcome to _networkStates and yields null when the call fails
            api.getUser().unwrap(_networkStates) { user ->
                database.userDao.insertUser(UserEntity(user))
                // Child rows are written only after the user row above and are keyed by user.id.
                // Null or empty lists are skipped, so rows already stored for that list are not
                // touched by this method.
                if (!user.clubs.isNullOrEmpty()) {
                    // Only clubs are deduplicated with distinct() before mapping; the other lists
                    // are inserted as received. The arrays are spread into vararg DAO inserts.
                    database.clubDao.insertUserClub(
                        *user.clubs.distinct().toUserClubEntity(user.id).toTypedArray()
                    )
                }
                if (!user.sports.isNullOrEmpty()) {
                    database.sportDao.insertUserSport(
                        *user.sports.toUserSportEntity(user.id).toTypedArray()
                    )
                }
                if (!user.goals.isNullOrEmpty()) {
                    database.profilingGoalDao.insertProfilingGoal(
                        *user.goals.toUserProfilingGoalEntity(user.id).toTypedArray()
                    )
                }
                if (!user.trainingPlaces.isNullOrEmpty()) {
                    database.trainingPlaceDao.insertUserTrainingPlace(
                        *user.trainingPlaces.toUserTrainingPlaceEntity(user.id).toTypedArray()
                    )
                }
                if (!user.motivations.isNullOrEmpty()) {
                    database.motivationDao.insertUserMotivation(
                        *user.motivations.toUserMotivationEntity(user.id).toTypedArray()
                    )
                }
                // Subscription options are written only when the subscription, its option list and
                // at least one option all exist.
                user.subscription?.subscriptionOptions?.let {
                    if (it.isNotEmpty()) {
                        database.subscriptionOptionDao.insertUserSubscriptionOption(
                            *it.toUserSubscriptionOptionEntity(user.id).toTypedArray()
                        )
                    }
                }
                // Links this device to the user's hashId in the Batch SDK, once the local writes
                // above have been issued.
                Batch.User.editor()
                    .setIdentifier(user.hashId)
                    .save()
                // commit = true writes synchronously, which is acceptable here because this runs
                // on IO. Auto-play defaults to true when trainingSettings or its flag is missing.
                preferences.edit(commit = true) {
                    putBoolean("arg_auto_play", user.trainingSettings?.hasAutoPlayEnabled ?: true)
                    putBoolean("arg_satisfaction", user.isAndroidSatisfaction_enabled)
                }
                // Success is signalled only after every write above has been issued, so anything
                // reacting to it can read the stored data.
                withContext(Dispatchers.Main) {
                    postUserSuccess()
                }
            }
        } catch (e: SocketTimeoutException) {
            // Timeouts and unknown hosts use two different helpers, postUserNetworkError and
            // postUserNetworkErrorOther.
            withContext(Dispatchers.Main) {
                postUserNetworkError()
            }
            null
        } catch (e: UnknownHostException) {
            withContext(Dispatchers.Main) {
                postUserNetworkErrorOther()
            }
            null
        } catch (e: ApiException) {
            withContext(Dispatchers.Main) {
                postUserApiError(e)
            }
            null
        } catch (exception: java.lang.Exception) {
            withContext(Dispatchers.Main) {
                fetchUserGenericError()
            }
            null
        }
    }
}
