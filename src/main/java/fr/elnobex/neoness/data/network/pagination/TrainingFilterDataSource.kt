/*
 * Loads pages of filtered trainings for Paging 3, sending the same JSON filter body with each
 * requested page number. Every load first posts Loading to the shared LiveData, then Success or an
 * Error event, so observers can show progress and messages beside the paged list. Page keys are
 * server page numbers starting at 1, taken from the response's pagination metadata.
 */
package fr.elnobex.neoness.data.network.pagination

import androidx.lifecycle.MutableLiveData
import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.google.gson.JsonObject
import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.model.MinimalTraining
import fr.elnobex.neoness.data.network.api.TrainingApi
import fr.elnobex.neoness.data.network.common.ApiException
import fr.elnobex.neoness.data.network.common.NetworkEvent
import fr.elnobex.neoness.data.network.common.getData
import fr.elnobex.neoness.data.network.common.getMeta
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TrainingFilterDataSource(
    private val api: TrainingApi,
    private val jsonObject: JsonObject,
    val _networkStates: MutableLiveData<NetworkEvent>
) : PagingSource<Int, MinimalTraining>() {

    override fun getRefreshKey(state: PagingState<Int, MinimalTraining>): Int? {

        return state.anchorPosition?.let {
            // Refresh resumes from the page before the one nearest the anchor: an anchor inside
            // page 3 gives key 2; on page 1 the key is null, so load falls back to page 1.
            state.closestPageToPosition(it)?.prevKey
        }
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, MinimalTraining> {
        _networkStates.postValue(NetworkEvent.Loading)
        return withContext(Dispatchers.IO) {
            try {
                // A null key, as on the first load, means page 1.
                val response = api.getFilterTrainings(params.key ?: 1,jsonObject)
                val data = response.getData()
                val pagination = response.getMeta().pagination

                // With currentPage 1 of 3, prevKey is null and nextKey is 2; at page 3 of 3,
                // nextKey is null and appending stops.
                val loadResult = LoadResult.Page<Int, MinimalTraining>(
                    data = data,
                    prevKey = if (pagination.currentPage == 1) null else pagination.currentPage - 1,
                    nextKey = if (pagination.currentPage == pagination.totalPages) null else pagination.currentPage + 1
                )
                withContext(Dispatchers.Main) {
                    _networkStates.postValue(NetworkEvent.Success)
                }
                loadResult
            } catch (e: SocketTimeoutException) {
                withContext(Dispatchers.Main) {
                    _networkStates.postValue(NetworkEvent.Error(R.string.network_error_message))
                }
                LoadResult.Error(e)
            } catch (e: UnknownHostException) {
                withContext(Dispatchers.Main) {
                    _networkStates.postValue(NetworkEvent.Error(R.string.network_error_message))
                }
                LoadResult.Error(e)
            } catch (apiException: ApiException) {
                withContext(Dispatchers.Main) {

                    _networkStates.postValue(NetworkEvent.Error(apiException.apiMessage))
                }
                LoadResult.Error(apiException)
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {

                    _networkStates.postValue(NetworkEvent.Error())
                }
                LoadResult.Error(e)
            }
        }
    }
}
