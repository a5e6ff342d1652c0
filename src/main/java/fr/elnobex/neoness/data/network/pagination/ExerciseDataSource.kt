/*
 * Pages exercise lists from the API for the Paging library, with pages numbered from 1. Each load
 * first posts Loading to the shared network-state LiveData, then runs the request on the IO
 * dispatcher. It posts Success or an Error event and returns a Page or Error result. Observers of
 * that LiveData therefore see the progress of every page fetch.
 */
package fr.elnobex.neoness.data.network.pagination

import androidx.lifecycle.MutableLiveData
import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.google.gson.JsonObject
import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.model.MinimalExercise
import fr.elnobex.neoness.data.network.api.ExerciseApi
import fr.elnobex.neoness.data.network.common.ApiException
import fr.elnobex.neoness.data.network.common.NetworkEvent
import fr.elnobex.neoness.data.network.common.getData
import fr.elnobex.neoness.data.network.common.getMeta
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ExerciseDataSource(
    private val api: ExerciseApi,
    private val requestBody: JsonObject?,
    private val _networkStates: MutableLiveData<NetworkEvent>
): PagingSource<Int, MinimalExercise>() {

    /**
     * Uses the prevKey of the page nearest the last viewed position. It gives null when there is
     * no anchor or the nearest page is page 1, and load then starts again from page 1.
     */
    override fun getRefreshKey(state: PagingState<Int, MinimalExercise>): Int? {
        return state.anchorPosition?.let { anchorPosition ->
            state.closestPageToPosition(anchorPosition)?.prevKey
        }
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, MinimalExercise> {
        _networkStates.postValue(NetworkEvent.Loading)
        return withContext(Dispatchers.IO) {
            try {
                // The initial load has no key, so it fetches page 1. A null requestBody selects
                // the unfiltered endpoint.
                val page = params.key ?: 1
                (if (requestBody == null) api.getAllExercises(page)
                else api.getAllFilteredExercises(requestBody, page))
                    .let {
                        val exercises = it.getData()
                        val pagination = it.getMeta().pagination
                        // Keys come from the server's pagination meta. For example, page 1 of 3
                        // gives prevKey null and nextKey 2, and page 3 of 3 gives nextKey null,
                        // which stops appending.
                        val loadResult = LoadResult.Page(
                            data = exercises,
                            prevKey = if (pagination.currentPage == 1) null else pagination.currentPage - 1,
                            nextKey = if (pagination.currentPage == pagination.totalPages) null else pagination.currentPage + 1,
                        )
                        withContext(Dispatchers.Main) {
                            _networkStates.postValue(NetworkEvent.Success)
                        }
                        loadResult
                    }
            } catch (exception: SocketTimeoutException) {
                // A timeout or an unresolved host is reported with the generic network message
                // resource.
                withContext(Dispatchers.Main) {
                    _networkStates.postValue(NetworkEvent.Error(R.string.network_error_message))
                }
                LoadResult.Error(exception)
            } catch (exception: UnknownHostException) {
                withContext(Dispatchers.Main) {
                    _networkStates.postValue(NetworkEvent.Error(R.string.network_error_message))
                }
                LoadResult.Error(exception)
            } catch (exception: ApiException) {
                // An ApiException carries the server's own message through to observers.
                withContext(Dispatchers.Main) {
                    _networkStates.postValue(NetworkEvent.Error(exception.apiMessage))
                }
                LoadResult.Error(exception)
            } catch (exception: Exception) {
                // Any other failure posts an Error with no argument.
                withContext(Dispatchers.Main) {
                    _networkStates.postValue(NetworkEvent.Error())
                }
                LoadResult.Error(exception)
            }
        }
    }
}
