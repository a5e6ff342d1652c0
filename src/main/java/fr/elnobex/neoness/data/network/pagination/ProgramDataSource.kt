/*
 * Loads pages of programs from ProgramApi for the Paging library, with pages numbered from 1. It
 * reports the progress of each load through a shared MutableLiveData of NetworkEvent. load posts
 * Loading, then calls the API on the IO dispatcher with the fixed request body and the customised
 * flag converted to an int. On success it posts Success and returns the page, with neighbour keys
 * taken from the response's pagination meta; on failure it posts Error and returns
 * LoadResult.Error.
 */
package fr.elnobex.neoness.data.network.pagination

import androidx.lifecycle.MutableLiveData
import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.google.gson.JsonObject
import fr.elnobex.neoness.app.view.extension.booleanToInt
import fr.elnobex.neoness.data.model.Program
import fr.elnobex.neoness.data.network.api.ProgramApi
import fr.elnobex.neoness.data.network.common.ApiException
import fr.elnobex.neoness.data.network.common.NetworkEvent
import fr.elnobex.neoness.data.network.common.Pagination
import fr.elnobex.neoness.data.network.common.getData
import fr.elnobex.neoness.data.network.common.getMeta
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ProgramDataSource(
    private val api: ProgramApi,
    private val requestBody: JsonObject,
    val _networkStates: MutableLiveData<NetworkEvent>,
    private val isCustomised : Boolean
) : PagingSource<Int, Program>() {

    companion object {
        const val TAG = "FavoriteProgramDS"
    }

    /**
     * Refresh restarts from the prevKey of the page closest to the anchor; with no anchor, or when
     * that page is page 1, the key is null and load falls back to page 1.
     */
    override fun getRefreshKey(state: PagingState<Int, Program>): Int? {
        return  state.anchorPosition?.let { anchorPosition ->
            val anchorPage = state.closestPageToPosition(anchorPosition)
            anchorPage?.prevKey
        }
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Program> {
        _networkStates.postValue(NetworkEvent.Loading)
       return withContext(Dispatchers.IO) {
            try {
                // A null key happens on the initial load and on a null refresh key.
                val page = params.key ?: 1
                val response = api.getPrograms(requestBody = requestBody, page = page, isCustomised = isCustomised.booleanToInt())
                val programs = response.getData()
                // If the meta pagination is not a Pagination, the safe cast gives null and both
                // keys become null, so paging stops after this page.
                val pagination = response.getMeta().pagination as? Pagination


                withContext(Dispatchers.Main) {
                    _networkStates.postValue(NetworkEvent.Success)
                }
                // Example: currentPage 3 of totalPages 5 gives prevKey 2 and nextKey 4; page 1
                // gets no prevKey and the last page no nextKey.
                return@withContext LoadResult.Page(
                    data = programs,
                    prevKey = pagination?.takeIf { it.currentPage != 1 }?.run { currentPage - 1 },
                    nextKey = pagination?.takeIf { it.currentPage != it.totalPages }?.run { currentPage + 1 }
                )

            } catch (exception: ApiException) {
                // Only ApiException carries apiMessage into the error event; any other exception
                // posts Error with no arguments.
                withContext(Dispatchers.Main) {
                    _networkStates.postValue(NetworkEvent.Error(exception.apiMessage))
                }
                return@withContext LoadResult.Error(exception)

            } catch (exception: Exception) {
                withContext(Dispatchers.Main) {
                    _networkStates.postValue(NetworkEvent.Error())
                }
                return@withContext LoadResult.Error(exception)
            }
        }

    }
}
