/*
 * Deletes the user's account through the API and reports the outcome both as a Boolean result and
 * as an event posted to the repository's shared network state.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.data.network.common.ApiException
import fr.elnobex.neoness.data.network.common.NetworkEvent
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun UserRepositoryImpl.performDeleteAccount(): Boolean {
    return try {
        val response = api.deleteAccount()
        if (response.isSuccessful) {
            withContext(Dispatchers.Main) {
                _networkStates.postValue(NetworkEvent.Success)
            }
            true
        } else {
            // A non-success HTTP code is rethrown so the ApiException handler below posts its
            // apiMessage; for example, a 404 response ends as Error(apiMessage) and false.
            throw ApiException(response.code())
        }
    } catch (exception: SocketTimeoutException) {
        // Connectivity failures only return false, no error state is posted
        false
    } catch (exception: UnknownHostException) {
        false
    } catch (exception: ApiException) {
        withContext(Dispatchers.Main) {
            _networkStates.postValue(NetworkEvent.Error(exception.apiMessage))
        }
        false
    } catch (exception: Exception) {
        // This catch-all must stay last, since placed earlier it would take over the timeout, host
        // and API cases.
        withContext(Dispatchers.Main) {
            _networkStates.postValue(NetworkEvent.Error())
        }
        false
    }
}
