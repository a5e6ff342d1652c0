/*
 * Loads pages of MinimalMachine for the Paging library from MachinesAPI. It uses the plain listing
 * call, with an optional filter query, when no request body is given, and the filtered call
 * otherwise. Page keys start at 1, and the neighbouring keys are derived from the response's
 * pagination metadata. Each load posts Loading to the caller's LiveData, then either Success or an
 * Error carrying a string resource or an API message.
 */
package fr.elnobex.neoness.data.network.pagination

import androidx.lifecycle.MutableLiveData
import androidx.paging.PagingSource
import androidx.paging.PagingState

import com.google.gson.JsonObject

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.model.MinimalMachine
import fr.elnobex.neoness.data.network.api.MachinesAPI
import fr.elnobex.neoness.data.network.common.ApiException
import fr.elnobex.neoness.data.network.common.NetworkEvent
import fr.elnobex.neoness.data.network.common.getData
import fr.elnobex.neoness.data.network.common.getMeta

import java.net.SocketTimeoutException
import java.net.UnknownHostException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AllMachinesDataSource(
    private val api : MachinesAPI,
    private val filterQuery: String?,
    private val requestBody: JsonObject?,
    private val _networkStates : MutableLiveData<NetworkEvent>
) : PagingSource<Int, MinimalMachine>() {
    override fun getRefreshKey(state: PagingState<Int, MinimalMachine>): Int?{
        val anchorPosition = state.anchorPosition
        // A refresh restarts at the page before the one closest to the anchor. With no anchor the
        // key is null, which load treats as page 1.
        return anchorPosition?.let { state.closestPageToPosition(it)?.prevKey }
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, MinimalMachine> {
        _networkStates.postValue(NetworkEvent.Loading)
        return withContext(Dispatchers.IO) {
            try {
                // A null key means the initial load, so it requests page 1.
                val response = if (requestBody == null) api.getAllMachines(params.key ?: 1, filterQuery) else api.getAllFilteredMachines(requestBody, params.key ?: 1)
                val machines = response.getData()
                val pagination = response.getMeta().pagination
                // Appending stops on the last page. For example, page 3 of 3 gives null, while
                // page 2 of 3 gives 3.
                val nextPageNumber: Int? =
                    if (pagination.currentPage == pagination.totalPages) null
                    else pagination.currentPage  + 1

                // Page 1 has no previous key, so prepending stops there.
                val prevPageNumber: Int? =
                    if (pagination.currentPage == 1) null
                    else pagination.currentPage - 1

                withContext(Dispatchers.Main) {
                    _networkStates.postValue(NetworkEvent.Success)
                }

                LoadResult.Page(
                    machines,
                    prevPageNumber,
                    nextPageNumber
                )
            } catch (ex: SocketTimeoutException) {
                // Timeouts and unknown hosts both report the same generic network message.
                withContext(Dispatchers.Main) {
                    _networkStates.postValue(NetworkEvent.Error(R.string.network_error_message))
                }
                LoadResult.Error(ex)
            } catch (ex: UnknownHostException) {
                withContext(Dispatchers.Main) {
                    _networkStates.postValue(NetworkEvent.Error(R.string.network_error_message))
                }
                LoadResult.Error(ex)
            } catch (ex: ApiException) {
                // Errors from the API carry their own message from the server.
                withContext(Dispatchers.Main) {
                    _networkStates.postValue(NetworkEvent.Error(ex.apiMessage))
                }
                LoadResult.Error(ex)
            } catch (ex: Exception) {
                // Any other failure posts an Error with no argument and still returns
                // LoadResult.Error, so the exception is not rethrown.
                withContext(Dispatchers.Main) {
                    _networkStates.postValue(NetworkEvent.Error())
                }
                LoadResult.Error(ex)
            }
        }
    }
}
