/*
 * Wraps the session API calls (listing sessions, deleting one, listing friends and creating a
 * session) and reports each call's outcome as a NetworkEvent on one shared LiveData. Each method
 * first posts Loading, then runs the request on the IO dispatcher and switches to Main to set the
 * final event before returning. The two list fetches pass the response and a success callback to
 * unwrap. Delete and create turn any unsuccessful HTTP status into an ApiException. Transport and
 * other failures are caught and return an empty list or false instead of throwing.
 */
package fr.elnobex.neoness.data.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import fr.elnobex.neoness.data.model.UserSession
import fr.elnobex.neoness.data.model.UserSessionFriend
import fr.elnobex.neoness.data.network.api.SessionApi
import fr.elnobex.neoness.data.network.common.ApiException
import fr.elnobex.neoness.data.network.common.NetworkEvent
import fr.elnobex.neoness.data.network.common.unwrap
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.Dispatchers.IO
import kotlinx.coroutines.Dispatchers.Main
import kotlinx.coroutines.withContext

internal class SessionRepositoryImpl(
    private val api: SessionApi
) : SessionRepository {

    /**
     * Shared by all four methods, so observers see whichever call set a value last. It is
     * internal, not private, so other code in the module can also write to it.
     */
    internal val _networkEvents = MutableLiveData<NetworkEvent>()
    override val networkEvents: LiveData<NetworkEvent>
        get() = _networkEvents

    override suspend fun getUserSession(): List<UserSession>? {
        // postValue can be called from any thread. The later updates assign value directly, so
        // they must run inside a Main context.
        _networkEvents.postValue(NetworkEvent.Loading)
        return withContext(IO) {
            try {
                val response = api.getUserSession()
                // Yields null when the call fails with an HTTP or body error
                response.unwrap(_networkEvents) { withContext(Main) { _networkEvents.value = NetworkEvent.Success } }
            } catch (e: SocketTimeoutException) {
                withContext(Main) { _networkEvents.value = NetworkEvent.Timeout }
                // Failures return an empty list, not null, so an empty result alone does not show
                // that the call failed. Callers must watch networkEvents to tell the two apart.
                emptyList()
            } catch (e: UnknownHostException) {
                withContext(Main) { _networkEvents.value = NetworkEvent.NoInternet }
                emptyList()
            } catch (e: Exception) {
                withContext(Main) { _networkEvents.value = NetworkEvent.Error() }
                emptyList()
            }
        }
    }

    override suspend fun deleteUserSession(id: Int): Boolean {
        _networkEvents.postValue(NetworkEvent.Loading)
        return withContext(IO) {
            try {
                val response = api.deleteUserSession(id)
                // Example: a 404 reply throws ApiException(404), which the catch below turns into
                // ApiError(404), and the method returns false.
                if (!response.isSuccessful) throw ApiException(response.code())
                withContext(Main) { _networkEvents.value = NetworkEvent.Success }
                true
            } catch (e: SocketTimeoutException) {
                withContext(Main) { _networkEvents.value = NetworkEvent.Timeout }
                false
            } catch (e: UnknownHostException) {
                withContext(Main) { _networkEvents.value = NetworkEvent.NoInternet }
                false
            } catch (e: ApiException) {
                withContext(Main) { _networkEvents.value = NetworkEvent.ApiError(e.httpCode) }
                false
            } catch (e: Exception) {
                withContext(Main) { _networkEvents.value = NetworkEvent.Error() }
                false
            }
        }
    }

    /**
     * Follows the same flow as getUserSession: a null result comes from unwrap, and an empty list
     * means a caught exception.
     */
    override suspend fun getFriends(): List<UserSessionFriend>? {
        _networkEvents.postValue(NetworkEvent.Loading)
        return withContext(IO) {
            try {
                val response = api.getFriends()
                // Yields null when the call fails with an HTTP or body error
                response.unwrap(_networkEvents) { withContext(Main) { _networkEvents.value = NetworkEvent.Success } }
            } catch (e: SocketTimeoutException) {
                withContext(Main) { _networkEvents.value = NetworkEvent.Timeout }
                emptyList()
            } catch (e: UnknownHostException) {
                withContext(Main) { _networkEvents.value = NetworkEvent.NoInternet }
                emptyList()
            } catch (e: Exception) {
                withContext(Main) { _networkEvents.value = NetworkEvent.Error() }
                emptyList()
            }
        }
    }

    override suspend fun createSession(date: String, id: String?): Boolean {
        _networkEvents.postValue(NetworkEvent.Loading)
        return withContext(IO) {
            try {
                // Gson's addProperty stores a null id as JSON null in the object. The date string
                // is sent as given, with no format check.
                val body = JsonObject().apply {
                    addProperty("friend_id", id)
                    addProperty("date", date)
                }
                val response = api.createSession(body)
                // Only a successful status reaches the Success event and the true result.
                if (!response.isSuccessful) throw ApiException(response.code())
                withContext(Main) { _networkEvents.value = NetworkEvent.Success }
                true
            } catch (e: SocketTimeoutException) {
                withContext(Main) { _networkEvents.value = NetworkEvent.Timeout }
                false
            } catch (e: UnknownHostException) {
                withContext(Main) { _networkEvents.value = NetworkEvent.NoInternet }
                false
            } catch (e: ApiException) {
                withContext(Main) { _networkEvents.value = NetworkEvent.ApiError(e.httpCode) }
                false
            } catch (e: Exception) {
                withContext(Main) { _networkEvents.value = NetworkEvent.Error() }
                false
            }
        }
    }
}
