/*
 * Loads pages of favorite programs from ProgramApi for Paging 3. A null key means page 1, and the
 * previous and next keys come from the response's pagination metadata. Each load posts Loading to
 * the shared LiveData and then Success or Error once the request ends. Failures come back as
 * LoadResult.Error rather than being thrown.
 */
package fr.elnobex.neoness.data.network.pagination

import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.paging.PagingSource
import androidx.paging.PagingState

import fr.elnobex.neoness.data.model.Program
import fr.elnobex.neoness.data.network.api.ProgramApi
import fr.elnobex.neoness.data.network.common.ApiException
import fr.elnobex.neoness.data.network.common.NetworkEvent
import fr.elnobex.neoness.data.network.common.Pagination
import fr.elnobex.neoness.data.network.common.getData
import fr.elnobex.neoness.data.network.common.getMeta

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FavoriteProgramDataSource(
    private val api: ProgramApi,
    val _networkStates: MutableLiveData<NetworkEvent>
) : PagingSource<Int, Program>() {

    companion object {
        const val TAG = "FavoriteProgramDS"
    }

    /**
     * A refresh restarts at the page before the one closest to the anchor. Null means there is no
     * anchor or that page is first, so load falls back to page 1.
     */
    override fun getRefreshKey(state: PagingState<Int, Program>): Int? {
        return state.anchorPosition?.let { anchorPosition ->
            val anchorPage = state.closestPageToPosition(anchorPosition)
            anchorPage?.prevKey
        }
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Program> {
        _networkStates.postValue(NetworkEvent.Loading)

        return withContext(Dispatchers.IO) {
            try {
                // The first load has no key, so it requests page 1.
                val key = params.key ?: 1
                val response = api.getFavoritePrograms(key)
                val data = response.getData()
                // If the meta holds no Pagination, both keys stay null and paging stops after this
                // page.
                val pagination = response.getMeta().pagination as? Pagination
                // For example, currentPage 3 of 5 gives prevKey 2 and nextKey 4; page 1 has no
                // prevKey and page 5 no nextKey.
                val prevKey =
                    if (pagination != null && pagination.currentPage != 1)
                        pagination.currentPage - 1
                    else null
                val nextKey =
                    if (pagination != null && pagination.currentPage != pagination.totalPages)
                        pagination.currentPage + 1
                    else null

                val page = LoadResult.Page(data, prevKey, nextKey)

                withContext(Dispatchers.Main) {
                    _networkStates.postValue(NetworkEvent.Success)
                }

                page

            } catch (exception: ApiException) {

                // ApiException is caught before Exception so its apiMessage reaches observers; any
                // other failure posts Error without a message.
                Log.e(TAG, "loadInitial: ", exception)

                withContext(Dispatchers.Main) {
                    _networkStates.postValue(NetworkEvent.Error(exception.apiMessage))
                }

                LoadResult.Error(exception)

            } catch (exception: Exception) {

                withContext(Dispatchers.Main) {
                    _networkStates.postValue(NetworkEvent.Error())
                }

                LoadResult.Error(exception)
            }
        }
    }


}
