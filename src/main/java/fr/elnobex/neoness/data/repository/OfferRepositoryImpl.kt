/*
 * Fetches offers from NewsApi on the IO dispatcher and reports progress through a LiveData of
 * NetworkEvent. getOffers posts Loading first. It then returns the body's data on an HTTP 200, an
 * empty list when the response is rejected or unreadable, and null when the request itself throws.
 * Each outcome also updates the state holder.
 */
package fr.elnobex.neoness.data.repository

import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.model.Offer
import fr.elnobex.neoness.data.network.api.NewsApi
import fr.elnobex.neoness.data.network.common.ApiException
import fr.elnobex.neoness.data.network.common.NetworkEvent
import fr.elnobex.neoness.data.network.common.unwrapApiError
import fr.elnobex.neoness.data.network.common.unwrapSuccess

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import fr.elnobex.neoness.data.network.common.unwrapError

internal class OfferRepositoryImpl constructor(private val offerApi: NewsApi) : OfferRepository {

    private val _networkStates = MutableLiveData<NetworkEvent>()
    override val networkStates: LiveData<NetworkEvent>
        get() = _networkStates

    override suspend fun getOffers(): List<Offer>? {
        // postValue lets Loading be set from whatever dispatcher the caller runs on.
        _networkStates.postValue(NetworkEvent.Loading)
        return withContext(Dispatchers.IO) {
            try {
                val response = offerApi.getNews()
                try {
                    // Only exactly 200 counts: a 204 passes isSuccessful but still becomes
                    // ApiException(204).
                    if (response.isSuccessful && response.code() == 200) {
                        // A missing body or data throws here and lands in the generic catch, so
                        // the caller gets an empty list rather than null.
                        val data = response.body()?.data ?: throw IllegalStateException("Body is null")
                        return@withContext withContext(Dispatchers.Main) {
                            _networkStates.unwrapSuccess()
                            data
                        }
                    } else {
                        throw ApiException(response.code())
                    }
                } catch (e: ApiException) {
                    e.printStackTrace()
                    Log.e("InstallationRepository", "unwrap: code: ${e.httpCode}", e)
                    withContext(Dispatchers.Main) {
                        _networkStates.unwrapApiError(e)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.e("InstallationRepository", "unwrap: ", e)
                    withContext(Dispatchers.Main) {
                        _networkStates.unwrapError()
                    }
                }
                return@withContext listOf<Offer>()
            } catch (e: Exception) {
                _networkStates.postValue(NetworkEvent.Error(R.string.api_error_generic_message))
                return@withContext null
            }
        }
    }
}
