/*
 * Loads training places from the API and returns an empty list on any caught failure, after
 * switching to the main dispatcher to post a matching error event to _networkStates.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.data.model.ProfilingItem
import fr.elnobex.neoness.data.network.common.ApiException
import fr.elnobex.neoness.data.network.common.unwrap
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The narrower exception types are caught before Exception so each reaches its own handler; moving
 * the Exception branch up would send every failure to the generic one.
 */
internal suspend fun ProfilingRepositoryImpl.fetchTrainingPlaces(): List<ProfilingItem> {
        return try {
            // unwrap reports the outcome to _networkStates and yields null when the call failed
            api.getTrainingPlaces().unwrap(_networkStates) ?: emptyList()
        } catch (e: SocketTimeoutException) {
            withContext(Dispatchers.Main) { handleSocketTimeout() }
            emptyList()
        } catch (e: UnknownHostException) {
            withContext(Dispatchers.Main) { handleUnknownHost() }
            emptyList()
        } catch (e: ApiException) {
            withContext(Dispatchers.Main) { handleApiError(e) }
            emptyList()
        } catch (e: Exception) {
            withContext(Dispatchers.Main) { handleGenericError() }
            emptyList()
        }
    }
