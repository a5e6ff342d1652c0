/*
 * Fetches the live listing from the API on the IO dispatcher and returns the parsed response, or
 * null on failure, while reporting progress through a LiveData of network events. Loading is
 * posted first. `unwrap` receives the event stream so it can post the outcome itself. Timeouts and
 * unknown hosts post an error carrying the network message, and any other exception posts a
 * default error.
 */
package fr.elnobex.neoness.data.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.model.LiveResponse
import fr.elnobex.neoness.data.network.api.LiveApi
import fr.elnobex.neoness.data.network.common.NetworkEvent
import fr.elnobex.neoness.data.network.common.unwrap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class LiveRepositoryImpl(private val api: LiveApi) : LiveRepository {

    // LiveData which broadcast events about the network requests
    private val _networkEvents = MutableLiveData<NetworkEvent>()
    override val networkEvents: LiveData<NetworkEvent>
        get() = _networkEvents

    override suspend fun getLives(): LiveResponse? {
        // Posted before the dispatcher switch, so observers see loading even when the request
        // fails at once; `postValue` may be called from any thread.
        _networkEvents.postValue(NetworkEvent.Loading)
        return withContext(Dispatchers.IO) {
            try {
                val response = api.getLives()
                response.unwrap(_networkEvents)
            } catch (ex: SocketTimeoutException) {
                withContext(Dispatchers.Main) {
                    _networkEvents.postValue(NetworkEvent.Error(R.string.network_error_message))
                }
                // `return@withContext` makes null the value of the IO block, so callers get null
                // rather than an exception.
                return@withContext null
            } catch (ex: UnknownHostException) {
                withContext(Dispatchers.Main) {
                    _networkEvents.postValue(NetworkEvent.Error(R.string.network_error_message))
                }
                return@withContext null
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    _networkEvents.postValue(NetworkEvent.Error())
                }
                return@withContext null
            }
        }
    }
}
