/*
 * Supplies pages of goals to Paging 3 by calling getGoals with a page number and the optional
 * filter, and mirrors each load's outcome into a LiveData of network events supplied by the
 * caller. Every load posts Loading first, then Success or an Error carrying a message, so an
 * observer can show progress and failures next to the paged list. Page keys come from the server's
 * pagination metadata, not from counting items.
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
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * _networkStates is written from load on both success and failure; postValue lets those writes
 * happen off the main thread.
 */
class GoalsDataSource(
    private val api: ProfilingApi,
    private val filterQuery: String?,
    val _networkStates: MutableLiveData<NetworkEvent>,
    private val isFromPrograms: Boolean,
) :
    PagingSource<Int, ProfilingItem>() {
    /**
     * Refresh restarts from the page before the one nearest the anchor; if that page is the first,
     * prevKey is null, so load receives a null key and starts at page 1.
     */
    override fun getRefreshKey(state: PagingState<Int, ProfilingItem>): Int? {
        return state.anchorPosition?.let { anchorPosition ->
            val anchorPage = state.closestPageToPosition(anchorPosition)
            anchorPage?.prevKey
        }
    }

    override suspend fun load(
        params: LoadParams<Int>,
    ): LoadResult<Int, ProfilingItem> {
        _networkStates.postValue(NetworkEvent.Loading)
        return withContext(Dispatchers.IO) {
            try {
                val pageNumber = params.key ?: 1
                val result = api.getGoals(pageNumber, filterQuery)
                var data = result.getData()
                val firstItem = ProfilingItem(0, ALL_LABEL, null, null)

                // Page 1 is the head of the list, so the "Tous" entry is added once,
                // at the head of the list, and only when isFromPrograms; later pages pass through
                // unchanged.
                if (pageNumber == 1) {
                    val newData = arrayListOf<ProfilingItem>()
                    if(isFromPrograms) {
                        newData.add(index = 0, element = firstItem)
                    }
                    newData.addAll(data)
                    data = newData
                }
                val meta = result.getMeta().pagination
                // Keys follow the server's currentPage: for page 3 of 5, prevKey is 2 and nextKey
                // is 4; on page 5 nextKey is null and appending stops.
                val response = LoadResult.Page(
                    data = data,
                    prevKey = if (meta.currentPage == 1) null else meta.currentPage - 1,
                    nextKey = if (meta.currentPage == meta.totalPages) null else meta.currentPage + 1
                )
                withContext(Dispatchers.Main) {
                    _networkStates.postValue(NetworkEvent.Success)
                }
                response
            } catch (ex: SocketTimeoutException) {
                withContext(Dispatchers.Main) {
                    _networkStates.postValue(NetworkEvent.Error(res = R.string.network_error_message))
                }
                LoadResult.Error(ex)
            } catch (ex: UnknownHostException) {
                withContext(Dispatchers.Main) {
                    _networkStates.postValue(NetworkEvent.Error(res = R.string.network_error_message))
                }
                LoadResult.Error(ex)
            } catch (ex: ApiException) {
                withContext(Dispatchers.Main) {
                    // The ApiException's own message is posted instead of the generic network
                    // string.
                    _networkStates.postValue(NetworkEvent.Error(res = ex.apiMessage))
                }
                LoadResult.Error(ex)
            } catch (ex: Exception) {
                // Any other failure posts an Error with no explicit message; this catch must stay
                // after the more specific ones above.
                withContext(Dispatchers.Main) {
                    _networkStates.postValue(NetworkEvent.Error())
                }
                LoadResult.Error(ex)
            }

        }
    }

    companion object {
        /**
         * Label of the synthetic entry with id 0 that is prepended on page 1.
         */
        const val ALL_LABEL = "Tous"
    }
}
