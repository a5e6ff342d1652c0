/*
 * Fetches the tutorial video through the repository's api and reports the outcome on the
 * repository's shared _networkStates holder, which the other error helpers here also post to. A
 * response that is not HTTP 200, or that has no data, goes through the unwrap helpers, while
 * exceptions thrown by the call itself post a NetworkEvent.Error directly. The caller gets the
 * data, or null on any failure.
 */
package fr.elnobex.neoness.data.repository

import android.util.Log
import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.model.TutorialVideoResponse
import fr.elnobex.neoness.data.network.common.ApiException
import fr.elnobex.neoness.data.network.common.ApiResponse
import fr.elnobex.neoness.data.network.common.NetworkEvent
import fr.elnobex.neoness.data.network.common.unwrapApiError
import fr.elnobex.neoness.data.network.common.unwrapSuccess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import fr.elnobex.neoness.data.network.common.unwrapError

internal class TutorialVideoFetch(private val repository: UserRepositoryImpl) {
  /**
   * The data is returned only after unwrapSuccess has been signalled; each failure path reports
   * once and then falls through to null.
   */
  suspend fun fetch(): TutorialVideoResponse? {
    val data = repository._networkStates
    try {
      val upcomingApiResponse = repository.api.getTutorialVideo()

      // Failures while unwrapping the response are reported here; failures of the call itself go to the outer handlers
      try {
        // Both checks are needed: a 204, for example, counts as successful yet still fails here
        // with ApiException(204).
        val response = if (!upcomingApiResponse.isSuccessful || upcomingApiResponse.code() != 200)
          throw ApiException(upcomingApiResponse.code()) else {
          val result: ApiResponse<TutorialVideoResponse>? = upcomingApiResponse.body()
          // A missing body or null data is reported through unwrapError, like any other unwrap
          // error.
          result?.data ?: throw IllegalStateException("Body is null")
        }

        withContext(Dispatchers.Main) { data.unwrapSuccess() }

        return response
      } catch (t: ApiException) {
        t.printStackTrace()
        Log.e("InstallationRepository", "unwrap: code: " + t.httpCode, t)
        withContext(Dispatchers.Main) { data.unwrapApiError(t) }
      } catch (e: Exception) {
        e.printStackTrace()
        Log.e("InstallationRepository", "unwrap: ", e)
        withContext(Dispatchers.Main) { data.unwrapError() }
      }
      return null
    } catch (t: SocketTimeoutException) {
      withContext(Dispatchers.Main) {
        repository._networkStates.postValue(NetworkEvent.Error(R.string.network_error_message))
      }
    } catch (t: UnknownHostException) {
      withContext(Dispatchers.Main) {
        repository._networkStates.postValue(NetworkEvent.Error(R.string.network_error_message))
      }
    } catch (t: ApiException) {
      withContext(Dispatchers.Main) {
        repository._networkStates.postValue(NetworkEvent.Error(t.apiMessage))
      }
    } catch (e: Exception) {
      withContext(Dispatchers.Main) {
        repository._networkStates.postValue(NetworkEvent.Error(R.string.network_error_message))
      }
    }
    return null
  }
}
