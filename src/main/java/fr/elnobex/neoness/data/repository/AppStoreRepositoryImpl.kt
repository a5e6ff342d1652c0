/*
 * Fetches the latest app store update from AppStoreApi on the IO dispatcher and reports progress
 * through a LiveData stream of NetworkEvent. Loading is posted first. Then either unwrap handles
 * the response, or a caught exception posts an Error and the method returns null.
 */
package fr.elnobex.neoness.data.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.model.AppStoreUpdate
import fr.elnobex.neoness.data.network.api.AppStoreApi
import fr.elnobex.neoness.data.network.common.NetworkEvent
import fr.elnobex.neoness.data.network.common.unwrap

import java.net.SocketTimeoutException
import java.net.UnknownHostException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AppStoreRepositoryImpl(private val api: AppStoreApi) : AppStoreRepository {

    /**
     * Mutable backing stream that only this class posts to, while callers observe the read-only
     * networkEvents view.
     */
    private val _networkEvents = MutableLiveData<NetworkEvent>()
    override val networkEvents: LiveData<NetworkEvent>
        get() = _networkEvents

    override suspend fun getAppStoreUpdate(): AppStoreUpdate? {
        _networkEvents.postValue(NetworkEvent.Loading)
        return withContext(Dispatchers.IO) {
            try {
                val currentResponse = api.getLastStoreUpdate()
                // The result of unwrap, given the response and the event stream, becomes the
                // method's return value.
                currentResponse.unwrap(_networkEvents)
            } catch (e: SocketTimeoutException) {
                // Timeouts and unresolved hosts both map to the same network error message.
                withContext(Dispatchers.Main) {
                    _networkEvents.postValue(NetworkEvent.Error(R.string.network_error_message))
                }
                null
            } catch (e: UnknownHostException) {
                withContext(Dispatchers.Main) {
                    _networkEvents.postValue(NetworkEvent.Error(R.string.network_error_message))
                }
                null
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    _networkEvents.postValue(NetworkEvent.Error())
                }
                null
            }
        }

    }

}
