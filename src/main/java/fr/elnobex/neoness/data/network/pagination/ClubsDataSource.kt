/*
 * Loads clubs page by page from the profiling API for Paging 3, keyed by a page number that starts
 * at 1. Each load posts Loading to the shared LiveData, then Success or an Error event, so
 * observers can react while the pager gets a Page or an Error result. The previous and next keys
 * come from the response's pagination metadata, not from the requested key.
 */
package fr.elnobex.neoness.data.network.pagination

import androidx.lifecycle.MutableLiveData
import androidx.paging.PagingSource
import androidx.paging.PagingState
import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.model.ProfilingClub
import fr.elnobex.neoness.data.network.api.ProfilingApi
import fr.elnobex.neoness.data.network.common.ApiException
import fr.elnobex.neoness.data.network.common.NetworkEvent
import fr.elnobex.neoness.data.network.common.getData
import fr.elnobex.neoness.data.network.common.getMeta
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ClubsDataSource(
    private val api: ProfilingApi,
    private val _networkStates: MutableLiveData<NetworkEvent>
) : PagingSource<Int, ProfilingClub>() {

    /**
     * Reloads from the previous key of the page nearest the anchor; with no anchor yet, null makes
     * load start at page 1.
     */
    override fun getRefreshKey(state: PagingState<Int, ProfilingClub>): Int? = state.anchorPosition?.let { anchorPosition ->
        val anchorPage = state.closestPageToPosition(anchorPosition)
        anchorPage?.prevKey
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, ProfilingClub> {
        _networkStates.postValue(NetworkEvent.Loading)
        val key = params.key ?: 1

        return withContext(Dispatchers.IO) {
            try {
                val result = api.getClubs(key)
                val listResult = result.getData()
                val pagination = result.getMeta().pagination
                // For page 3 of 5, prevKey is 2 and nextKey is 4; page 1 gets no prevKey and the
                // last page gets no nextKey, which stops paging in that direction.
                val page = LoadResult.Page(listResult, if (pagination.currentPage == 1) null else pagination.currentPage - 1, if (pagination.currentPage == pagination.totalPages) null else pagination.currentPage + 1)
                withContext(Dispatchers.Main) {
                    _networkStates.postValue(NetworkEvent.Success)
                }
                page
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
                withContext(Dispatchers.Main) {
                    _networkStates.postValue(NetworkEvent.Error())
                }
                LoadResult.Error(e)
            }
        }
    }
}
