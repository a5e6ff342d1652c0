/*
 * Pages club results from the profiling API for an optional filter query into Android Paging, and
 * reports each load's progress through a shared LiveData of network events. Paging calls load with
 * a page key, and the response's pagination metadata decides the neighbouring keys. Each load
 * posts Loading first, then Success or an Error.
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

class ClubsFilterDataSource(
    private val api: ProfilingApi,
    private val filterQuery: String?,
    val _networkStates: MutableLiveData<NetworkEvent>
) : PagingSource<Int, ProfilingClub>() {
    /**
     * Refresh restarts from the previous key of the page nearest the anchor; with no anchor it
     * returns null, which load treats as page 1.
     */
    override fun getRefreshKey(state: PagingState<Int, ProfilingClub>): Int? {
        return state.anchorPosition?.let {
            val page = state.closestPageToPosition(it)
            page?.prevKey
        }
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, ProfilingClub> {
        _networkStates.postValue(NetworkEvent.Loading)

        return withContext(Dispatchers.IO) {
            try {
                // The initial load has no key, so it asks for page 1.
                val pageNumber = params.key ?: 1
                val response = api.getClubs(pageNumber, filterQuery)

                val clubsPage = response.getData()
                val currentPagination = response.getMeta().pagination

                // For example, page 1 of 3 gives prevKey null and nextKey 2, while page 3 of 3
                // gives prevKey 2 and nextKey null, ending pagination.
                val page = LoadResult.Page(
                    data = clubsPage,
                    prevKey = if (currentPagination.currentPage == 1) null else currentPagination.currentPage - 1,
                    nextKey = if (currentPagination.currentPage == currentPagination.totalPages) null else currentPagination.currentPage + 1
                )

                withContext(Dispatchers.Main) { //Switch to main thread
                    _networkStates.postValue(NetworkEvent.Success)
                }

                return@withContext page
            } catch (e: SocketTimeoutException) {
                withContext(Dispatchers.Main) {
                    // A timeout and an unreachable host both map to the same network error message
                    // resource.
                    _networkStates.postValue(NetworkEvent.Error(R.string.network_error_message))
                }
                return@withContext LoadResult.Error(e)
            } catch (e: UnknownHostException) {
                withContext(Dispatchers.Main) {
                    _networkStates.postValue(NetworkEvent.Error(R.string.network_error_message))
                }
                return@withContext LoadResult.Error(e)
            } catch (e: ApiException) {
                withContext(Dispatchers.Main) {
                    // API failures carry the server's own message instead of a resource.
                    _networkStates.postValue(NetworkEvent.Error(e.apiMessage))
                }
                return@withContext LoadResult.Error(e)
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    // Catch clauses match in order, so this general clause must stay after the
                    // specific ones or it would hide their messages.
                    _networkStates.postValue(NetworkEvent.Error())
                }
                return@withContext LoadResult.Error(e)
            }
        }
    }

}
