/*
 * Logs users in and registers new ones over the authentication API, stores the received token and
 * reports progress through a LiveData stream of network events. Each network method posts Loading,
 * runs its request on the IO dispatcher, then posts Success, Error or ApiMessage and returns a
 * plain result to the caller. Login state is derived from whether the token table has rows, and
 * removeAllToken empties the user, token and both filter tables. UI code observes networkStates
 * while it awaits login or registerNonCustomer.
 */
package fr.elnobex.neoness.data.repository

import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.google.gson.JsonParser

import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.NeonessApplication
import fr.elnobex.neoness.data.database.dao.FilterDao
import fr.elnobex.neoness.data.database.dao.OAuthTokenDao
import fr.elnobex.neoness.data.database.dao.TrainingFilterDao
import fr.elnobex.neoness.data.database.dao.UserDao
import fr.elnobex.neoness.data.database.scheme.OAuthTokenEntity
import fr.elnobex.neoness.data.network.api.AuthenticationApi
import fr.elnobex.neoness.data.network.common.ApiException
import fr.elnobex.neoness.data.network.common.NetworkEvent

import java.net.SocketTimeoutException
import java.net.UnknownHostException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class AuthenticationRepositoryImpl(
    internal val dao: OAuthTokenDao,
    private val userDao: UserDao,
    private val filterDao: FilterDao,
    private val trainingFilterDao: TrainingFilterDao,
    private val api: AuthenticationApi
) : AuthenticationRepository {

    /**
     * Updated only through postValue, so it can be set from IO threads; outside code reads it
     * through the read-only networkStates.
     */
    internal val _networkStates = MutableLiveData<NetworkEvent>()
    override val networkStates: LiveData<NetworkEvent>
        get() = _networkStates

    /**
     * Returns the X-Has-Profiling response header as an Int on success, and null on every failure
     * path, so a missing header and a failed login both reach the caller as null.
     */
    override suspend fun login(email: String, password: String): Int? {
        _networkStates.postValue(NetworkEvent.Loading)

        return withContext(Dispatchers.IO) {
            return@withContext try {
                val jsonObject = JsonObject()
                jsonObject.addProperty("email", email)
                jsonObject.addProperty("password", password)
                val result = api.login(jsonObject)
                // Any status other than 200, even another 2xx, becomes an ApiException and is
                // reported through that exception's apiMessage.
                if (!result.isSuccessful || result.code() != 200) {
                    throw ApiException(result.code())
                }
                // A missing body or missing data field throws here and ends in the generic
                // Exception branch with the generic error message.
                val token = result.body()?.data ?: throw IllegalStateException("Body is null")
                // The token is stored before Success is posted, so an observer reacting to Success
                // already sees isUserLogged() return true.
                withContext(Dispatchers.IO) { dao.putToken(OAuthTokenEntity(token)) }
                withContext(Dispatchers.Main) { _networkStates.postValue(NetworkEvent.Success) }
                NeonessApplication.analyticsFirebaseScreenTrackingCommon(true)
                // For example, a header value of "1" yields 1.
                return@withContext result.headers()["X-Has-Profiling"]?.toInt()
            } catch (e: SocketTimeoutException) {
                withContext(Dispatchers.Main) {
                    _networkStates.postValue(NetworkEvent.Error(R.string.network_error_message))
                }
                null
            } catch (e: UnknownHostException) {
                withContext(Dispatchers.Main) {
                    _networkStates.postValue(NetworkEvent.Error(R.string.network_error_message))
                }
                null
            } catch (e: ApiException) {
                Log.e("InstallationRepository", "unwrap: code: ${e.httpCode}", e)
                withContext(Dispatchers.Main) {
                    _networkStates.postValue(NetworkEvent.Error(e.apiMessage))
                }
                null
            } catch (e: Exception) {
                Log.e("InstallationRepository", "unwrap: ", e)
                withContext(Dispatchers.Main) {
                    _networkStates.postValue(NetworkEvent.Error(R.string.api_error_generic_message))
                }
                null
            }
        }
    }

    /**
     * Returns true only for a successful 201 response; every other outcome posts an event and
     * returns false.
     */
    override suspend fun registerNonCustomer(
        firstName: String,
        lastName: String,
        gender: Int,
        dob: String,
        phoneNo: String,
        email: String,
        cguAccepted: Boolean,
        newsAccepted: Boolean,
        advertisingAccepted: Boolean
    ): Boolean {
        _networkStates.postValue(NetworkEvent.Loading)

        return withContext(Dispatchers.IO) {
            return@withContext try {
                val jsonObject = JsonObject()
                jsonObject.addProperty("familyName", lastName)
                jsonObject.addProperty("givenName", firstName)
                jsonObject.addProperty("birthDate", dob)
                // 0 leaves gender out of the request, 1 sends "male" and any other value, such as
                // 2, sends "female".
                if (gender != 0) {
                    jsonObject.addProperty("gender", if (gender == 1) "male" else "female")
                }
                jsonObject.addProperty("email", email)
                jsonObject.addProperty("mobile", phoneNo)
                val optIns = JsonObject()
                optIns.addProperty("advertising", advertisingAccepted)
                optIns.addProperty("news", newsAccepted)
                // Both consent flags go in a nested "opt-ins" object rather than at the top level.
                jsonObject.add("opt-ins", optIns)
                val result = api.registerNonCustomer(jsonObject)
                if (result.isSuccessful && result.code() == 201) {
                    withContext(Dispatchers.Main) { _networkStates.postValue(NetworkEvent.Success) }
                    true
                } else {
                    // The server's "message" field is forwarded as an ApiMessage. If the error
                    // body is absent or is not a JSON object, parsing throws and the generic
                    // Exception branch posts the generic message.
                    val json = JsonParser.parseString(result.errorBody()?.string()).asJsonObject
                    val error = json?.get("message")?.asString
                    withContext(Dispatchers.Main) { _networkStates.postValue(NetworkEvent.ApiMessage(error)) }
                    false
                }
            } catch (e: SocketTimeoutException) {
                withContext(Dispatchers.Main) {
                    _networkStates.postValue(NetworkEvent.Error(R.string.network_error_message))
                }
                false
            } catch (e: UnknownHostException) {
                withContext(Dispatchers.Main) {
                    _networkStates.postValue(NetworkEvent.Error(R.string.network_error_message))
                }
                false
            } catch (e: ApiException) {
                withContext(Dispatchers.Main) {
                    _networkStates.postValue(NetworkEvent.Error(e.apiMessage))
                }
                false
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    _networkStates.postValue(NetworkEvent.Error(R.string.api_error_generic_message))
                }
                false
            }
        }
    }

    /**
     * The user counts as logged in exactly when the token table has at least one row.
     */
    override suspend fun isUserLogged(): Boolean {
        return withContext(Dispatchers.IO) {
            !dao.isEmpty()
        }
    }

    /**
     * Clears the user, token and both filter tables in sequence within one IO block, so afterwards
     * isUserLogged() returns false.
     */
    override suspend fun removeAllToken() {
        withContext(Dispatchers.IO) {
            userDao.removeAllUser()
            dao.removeAllToken()
            filterDao.removeAllFilters()
            trainingFilterDao.removeAllFilters()
        }
    }
}
