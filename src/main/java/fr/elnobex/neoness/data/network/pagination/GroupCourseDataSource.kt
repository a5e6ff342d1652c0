/*
 * Loads pages of Book items for a Paging 3 pager from GroupCourseApi, using the filtered endpoint
 * when a request body was given and the plain one otherwise. Each load reports progress through
 * the shared _networkStates LiveData, starting with Loading, and also calls onSuccess or onError
 * with a string resource id so callers can react without observing it. Page keys are the server's
 * 1-based page numbers, taken from the pagination meta of the response.
 */
package fr.elnobex.neoness.data.network.pagination

import androidx.lifecycle.MutableLiveData
import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.google.gson.JsonObject
import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.model.Book
import fr.elnobex.neoness.data.network.api.GroupCourseApi
import fr.elnobex.neoness.data.network.common.ApiException
import fr.elnobex.neoness.data.network.common.NetworkEvent
import fr.elnobex.neoness.data.network.common.getData
import fr.elnobex.neoness.data.network.common.getMeta
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class GroupCourseDataSource(
    private val api: GroupCourseApi,
    private val requestBody: JsonObject?,
    private val _networkStates: MutableLiveData<NetworkEvent>,
    private val onSuccess: () -> Unit = {},
    private val onError: (Int) -> Unit = {}
) : PagingSource<Int, Book>() {

    // Uses the prevKey of the page closest to the anchor, so a refresh reloads from one page
    // before it; returns null when there is no anchor yet or that page is the first.
    override fun getRefreshKey(state: PagingState<Int, Book>): Int? {
        return state.anchorPosition?.let { anchorPosition ->
            state.closestPageToPosition(anchorPosition)?.prevKey
        }
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Book> {
        // Each path below posts exactly one Success or Error after this, and calls the matching
        // callback on Main.
        _networkStates.postValue(NetworkEvent.Loading)
        return withContext(Dispatchers.IO) {
            try {
                // load page index
                val pageNumber = params.key ?: 1
                // call api to load page of data
                val response =
                    if (requestBody == null) api.getAllGroupCourses(pageNumber)
                    else api.getAllFilteredGroupCourses(requestBody, pageNumber)

                val data = response.getData()
                val meta = response.getMeta()

                // For currentPage 3 of 5 this gives prevKey 2 and nextKey 4; page 1 gets no
                // prevKey and page 5 no nextKey, which ends paging in that direction.
                val result = LoadResult.Page(
                    data = data,
                    prevKey = if (meta.pagination.currentPage == 1) null else meta.pagination.currentPage - 1,
                    nextKey = if (meta.pagination.currentPage == meta.pagination.totalPages) null else meta.pagination.currentPage + 1
                )
                withContext(Dispatchers.Main) { _networkStates.postValue(NetworkEvent.Success); onSuccess() }
                // load success
                result
            } catch (e: SocketTimeoutException) {
                // Timeouts and unresolved hosts are caught ahead of the generic Exception handler
                // so they map to the network error message.
                withContext(Dispatchers.Main) { _networkStates.postValue(NetworkEvent.Error(R.string.network_error_message)); onError(R.string.network_error_message) }
                LoadResult.Error(e)
            } catch (e: UnknownHostException) {
                withContext(Dispatchers.Main) { _networkStates.postValue(NetworkEvent.Error(R.string.network_error_message)); onError(R.string.network_error_message) }
                LoadResult.Error(e)
            } catch (e: ApiException) {
                // handle api error
                withContext(Dispatchers.Main) { _networkStates.postValue(NetworkEvent.Error(e.apiMessage)); onError(e.apiMessage) }
                LoadResult.Error(e)
            } catch (e: Exception) {
                // handle local exception
                withContext(Dispatchers.Main) { _networkStates.postValue(NetworkEvent.Error()); onError(R.string.api_error_generic_message) }
                LoadResult.Error(e)
            }
        }
    }
}
