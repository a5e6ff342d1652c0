/*
 * Fetches one training's details through a cache, skipping the cache when called from the detail
 * view. Network and API failures post a matching event on the main thread and return null.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.data.model.Training
import fr.elnobex.neoness.data.network.common.ApiException
import fr.elnobex.neoness.data.network.common.unwrap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.SocketTimeoutException
import java.net.UnknownHostException

internal suspend fun TrainingRepositoryImpl.getTrainingDetailsBlock(trainingId: Int, isFromDetailView: Boolean): Training? {
    try {
        if (isFromDetailView) {
            // The detail screen always reloads from the network and leaves the cache untouched
            return api.getTrainingDetails(trainingId).unwrap(_networkStates)
        }
        // A cache hit returns without a network call.
        trainingCache.get(trainingId)?.let { cached ->
            return cached
        }
        val training = api.getTrainingDetails(trainingId).unwrap(_networkStates)
        // A null response throws here, so null is never cached and the generic branch below
        // reports it.
        trainingCache.put(trainingId, training ?: throw Exception("Response is null"))
        return training
    } catch (e: SocketTimeoutException) {
        // Events are posted on the main dispatcher; the specific catches must stay ahead of the
        // general Exception catch or they would never run.
        withContext(Dispatchers.Main) {
            TrainingDetailsTimeout(this@getTrainingDetailsBlock).post()
        }
    } catch (e: UnknownHostException) {
        withContext(Dispatchers.Main) {
            TrainingDetailsUnknownHost(this@getTrainingDetailsBlock).post()
        }
    } catch (e: ApiException) {
        withContext(Dispatchers.Main) {
            TrainingDetailsApiErrorMessage(this@getTrainingDetailsBlock, e).post()
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            TrainingDetailsGenericApiError(this@getTrainingDetailsBlock).post()
        }
    }
    // Reached only after one of the failures above was caught.
    return null
}
