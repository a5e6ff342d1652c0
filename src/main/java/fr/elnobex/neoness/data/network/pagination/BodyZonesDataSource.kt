/*
 * Loads body-zone profiling items page by page for Android Paging, sending the optional filter
 * query with each request. Each load posts Loading to the shared LiveData, fetches on the IO
 * dispatcher, then posts Success or an Error event, so observers can show network status beside
 * the paged list. Page keys come from the response's pagination metadata.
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

class BodyZonesDataSource(
    private val api: ProfilingApi,
    private val filterQuery: String?,
    private val _networkStates: MutableLiveData<NetworkEvent>
) : PagingSource<Int, ProfilingItem>() {
    /**
     * Returns null while nothing is anchored, so the refresh falls back to page 1 in load.
     */
    override fun getRefreshKey(state: PagingState<Int, ProfilingItem>): Int? {
        // Use the prevKey of the page closest to anchorPosition.
        //  * prevKey == null -> anchorPage is the first page.
        return state.anchorPosition?.let { anchorPosition ->
            val anchorPage = state.closestPageToPosition(anchorPosition)
            anchorPage?.prevKey
        }
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, ProfilingItem> {
        _networkStates.postValue(NetworkEvent.Loading)

        return withContext(Dispatchers.IO) {
            // Start refresh at page 1 if undefined.
            try {
                val page = params.key ?: 1
                val response = api.getBodyZones(page, filterQuery)

                val bodyZones = response.getData()
                val pagination = response.getMeta().pagination

                // Keys follow the server's currentPage, not the requested key: with currentPage 3
                // of 5, prevKey is 2 and nextKey 4; on page 5 of 5 nextKey is null, which stops
                // appending.
                val loadResult = LoadResult.Page(
                    data = bodyZones,
                    prevKey = if (pagination.currentPage == 1) null else pagination.currentPage - 1,
                    nextKey = if (pagination.currentPage == pagination.totalPages) null else pagination.currentPage + 1
                )

                withContext(Dispatchers.Main) {
                    _networkStates.postValue(NetworkEvent.Success)
                }

                return@withContext loadResult
            } catch (e: SocketTimeoutException) {
                // Timeouts and unresolved hosts both report the same network message resource.
                withContext(Dispatchers.Main) {
                    _networkStates.postValue(NetworkEvent.Error(R.string.network_error_message))
                }
                // Returning LoadResult.Error rather than throwing lets Paging expose the failure
                // in its load state.
                return@withContext LoadResult.Error(e)
            } catch (e: UnknownHostException) {
                withContext(Dispatchers.Main) {
                    _networkStates.postValue(NetworkEvent.Error(R.string.network_error_message))
                }
                return@withContext LoadResult.Error(e)
            } catch (e: ApiException) {
                withContext(Dispatchers.Main) {
                    // Server-side failures forward the message carried by the exception.
                    _networkStates.postValue(NetworkEvent.Error(e.apiMessage))
                }
                return@withContext LoadResult.Error(e)
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    // Any other failure posts an Error with no message; this catch must stay last
                    // or it would take the specific cases above.
                    _networkStates.postValue(NetworkEvent.Error())
                }
                return@withContext LoadResult.Error(e)
            }

        }
    }
}
