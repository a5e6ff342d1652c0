/*
 * Loads pages of episodes similar to one episode for Paging, and reports each load's progress
 * through a LiveData of network events shared with the caller. Each load posts Loading, then
 * fetches the page on the IO dispatcher. It then posts Success or an Error and returns either a
 * page or an error result. Page keys come from the response's pagination metadata, not from
 * counting items.
 */
package fr.elnobex.neoness.data.network.pagination

import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.paging.PagingSource
import androidx.paging.PagingState

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.model.Episode
import fr.elnobex.neoness.data.network.api.EpisodeApi
import fr.elnobex.neoness.data.network.common.ApiException
import fr.elnobex.neoness.data.network.common.NetworkEvent
import fr.elnobex.neoness.data.network.common.getData
import fr.elnobex.neoness.data.network.common.getMeta

import java.net.SocketTimeoutException
import java.net.UnknownHostException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SimilarEpisodeDataSource(private val episodeId: Int, private val api: EpisodeApi, private val _networkStates:MutableLiveData<NetworkEvent>): PagingSource<Int, Episode>(){
    /**
     * Refresh restarts from the page before the one closest to the anchor position; it yields null
     * when there is no anchor or that page is the first.
     */
    override fun getRefreshKey(state: PagingState<Int, Episode>): Int? {
        return state.anchorPosition?.let { anchorPosition ->
            state.closestPageToPosition(anchorPosition)?.prevKey
        }
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Episode> {
        _networkStates.postValue(NetworkEvent.Loading)
        return withContext(Dispatchers.IO){
            try {
                // A null key, as on the first load, falls back to page 1.
                val response = api.getSimilarEpisodes(episodeId, params.key ?: 1)
                val episodes = response.getData()
                val pagination = response.getMeta().pagination
                withContext(Dispatchers.Main){
                    _networkStates.postValue(NetworkEvent.Success)
                }
                // With currentPage 3 of totalPages 3, prevKey is 2 and nextKey is null, so paging
                // stops after this page; page 1 gets a null prevKey.
                LoadResult.Page(
                    data = episodes,
                    prevKey = if (pagination.currentPage == 1) null else pagination.currentPage -1,
                    nextKey = if (pagination.currentPage == pagination.totalPages) null else pagination.currentPage +1
                )
            } catch (exception: SocketTimeoutException) {
                // Timeouts and unknown hosts both map to the same generic network error string
                // resource.
                withContext(Dispatchers.Main){
                    _networkStates.postValue(NetworkEvent.Error(R.string.network_error_message))
                }
                LoadResult.Error(exception)
            } catch (exception:UnknownHostException){
                withContext(Dispatchers.Main){
                    _networkStates.postValue(NetworkEvent.Error(R.string.network_error_message))
                }
                LoadResult.Error(exception)
            } catch (exception: ApiException) {
                withContext(Dispatchers.Main){
                    // API failures pass on the server-supplied apiMessage instead of the generic
                    // string.
                    _networkStates.postValue(NetworkEvent.Error(exception.apiMessage))
                }
                LoadResult.Error(exception)
            } catch (exception:Exception) {
                // Any other failure is logged and posted as a generic network error.
                Log.e(TAG, "loadAfter: ", exception)
                withContext(Dispatchers.Main){
                    _networkStates.postValue(NetworkEvent.Error(R.string.network_error_message))
                }
                LoadResult.Error(exception)
            }

        }
    }

    companion object {
        private const val TAG = "SimilarDataSource"
    }

}
