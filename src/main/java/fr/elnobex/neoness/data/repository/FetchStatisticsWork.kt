/*
 * Fetches statistics from the repository's api on the caller's dispatcher, then switches to
 * Dispatchers.Main for every outcome before invoking the callback. A successful response is passed
 * to unwrapStatistics, and other outcomes go to error helpers. The inline catch branches post a
 * NetworkEvent.Error to the shared _networkStates stream and then call block(null).
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.model.Statistics
import fr.elnobex.neoness.data.network.common.ApiException
import fr.elnobex.neoness.data.network.common.NetworkEvent
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Results are reported on the main thread; on any failure the block receives null.
internal suspend fun UserRepositoryImpl.fetchStatisticsWork(
    block: (statistics: Statistics?) -> Unit
) {
    try {
        val response = api.getStatistics()
        // An unsuccessful status code does not throw, so it is handled in this branch rather than
        // by the catch clauses below.
        if (response.isSuccessful) {
            withContext(Dispatchers.Main) {
                unwrapStatistics(block, response)
            }
        } else {
            withContext(Dispatchers.Main) {
                postGenericErrorAndNotify(block)
            }
        }
    } catch (e: SocketTimeoutException) {
        withContext(Dispatchers.Main) {
            postNetworkErrorAndNotify(block)
        }
    } catch (e: UnknownHostException) {
        withContext(Dispatchers.Main) {
            _networkStates.postValue(NetworkEvent.Error(R.string.network_error_message))
            block(null)
        }
    } catch (e: ApiException) {
        withContext(Dispatchers.Main) {
            _networkStates.postValue(NetworkEvent.Error(e.apiMessage))
            block(null)
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            _networkStates.postValue(NetworkEvent.Error(R.string.api_error_generic_message))
            block(null)
        }
    }
}
