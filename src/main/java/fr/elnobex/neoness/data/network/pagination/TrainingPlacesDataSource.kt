/*
 * Supplies a paged list of training places to Android Paging by fetching numbered pages from
 * ProfilingApi, with an optional filter string passed on every request. Each load reports progress
 * through the shared MutableLiveData: Loading before the request, then Success or one Error event
 * after it. Page keys are page numbers starting at 1, and the previous and next keys come from the
 * pagination metadata in the response.
 */
package fr.elnobex.neoness.data.network.pagination

import androidx.lifecycle.MutableLiveData
import androidx.paging.PagingSource
import androidx.paging.PagingState
import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.model.ProfilingItem
import fr.elnobex.neoness.data.network.api.ProfilingApi
import fr.elnobex.neoness.data.network.common.ApiException
import fr.elnobex.neoness.data.network.common.NetworkEvent
import fr.elnobex.neoness.data.network.common.getData
import fr.elnobex.neoness.data.network.common.getMeta
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TrainingPlacesDataSource(
    private val api: ProfilingApi,
    private val filterQuery: String?,
    private val _networkStates: MutableLiveData<NetworkEvent>
) : PagingSource<Int, ProfilingItem>() {

    /**
     * Refreshes from the page before the one nearest the anchor: an anchor on page 3 gives prevKey
     * 2. A null result makes load fall back to page 1.
     */
    override fun getRefreshKey(state: PagingState<Int, ProfilingItem>): Int? {
        return state.anchorPosition?.let { anchorPosition ->
            state.closestPageToPosition(anchorPosition)?.prevKey
        }
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, ProfilingItem> {
        _networkStates.postValue(NetworkEvent.Loading)
        return withContext(Dispatchers.IO) {
            try {
                // A null key means the first load, which starts at page 1.
                val page = params.key ?: 1
                val response = api.getTrainingPlaces(page, filterQuery)
                val trainingPlaces = response.getData()
                val pagination = response.getMeta().pagination
                // With page 1 of 3, prevId is null and nextId is 2. On page 3, nextId is null, so
                // no more pages are appended.
                val prevId = if (pagination.currentPage == 1) null else pagination.currentPage - 1
                val nextId =
                    if (pagination.currentPage == pagination.totalPages) null else pagination.currentPage + 1

                val pagingResults = LoadResult.Page(trainingPlaces, prevId, nextId)
                withContext(Dispatchers.Main) {
                    _networkStates.postValue(NetworkEvent.Success)
                }
                pagingResults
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
            } catch (e: ApiException) {
                withContext(Dispatchers.Main) {
                    _networkStates.postValue(NetworkEvent.Error(e.apiMessage))
                }
                LoadResult.Error(e)
            } catch (e: Exception) {
                // Handle other types of errors
                withContext(Dispatchers.Main) {
                    _networkStates.postValue(NetworkEvent.Error())
                }
                LoadResult.Error(e)
            }
        }
    }
}
