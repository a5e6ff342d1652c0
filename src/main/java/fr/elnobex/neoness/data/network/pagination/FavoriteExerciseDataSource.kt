/*
 * Loads the user's favorite exercises page by page for Paging by sending a request body and a page
 * number to the exercise API. It turns the response data and its pagination metadata into a page
 * with neighbor keys. Each load reports its progress to the shared LiveData: Loading first, then
 * Success or an Error.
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

class FavoriteExerciseDataSource(
    private val api: ExerciseApi,
    private val requestBody: JsonObject,
    val _networkStates: MutableLiveData<NetworkEvent>
) : PagingSource<Int, MinimalExercise>() {

    override fun getRefreshKey(state: PagingState<Int, MinimalExercise>): Int? {
        // Restarts from the key before the page closest to the scroll anchor, which is null when
        // there is no anchor or that page is the first.
        return state.anchorPosition?.let { state.closestPageToPosition(it)?.prevKey }
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, MinimalExercise> {
        _networkStates.postValue(NetworkEvent.Loading)
        return withContext(Dispatchers.IO) {
            return@withContext try {
                val response =
                    api.getFavoriteExercises(
                        this@FavoriteExerciseDataSource.requestBody,
                        params.key ?: 1,
                        true
                    )
                val exercises = response.getData()
                val paginationMeta = response.getMeta().pagination
                // This value holds the page before the current one: on page 3 of 5 it is 2, and on
                // page 1 it is null.
                val nextKey = if (paginationMeta.currentPage == 1) null else {
                    paginationMeta.currentPage - 1
                }
                // This value holds the page after the current one: 4 on page 3 of 5, and null on
                // the last page, which stops appending.
                val prevKey =
                    if (paginationMeta.currentPage == paginationMeta.totalPages) null else {
                        paginationMeta.currentPage + 1
                    }

                // Page takes data, previous key, then next key, so each value lands in the slot
                // matching what it holds.
                val result = LoadResult.Page(exercises, nextKey, prevKey)
                withContext(Dispatchers.Main) {
                    _networkStates.postValue(NetworkEvent.Success)
                }
                return@withContext result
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
                    _networkStates.postValue(
                        NetworkEvent.Error(e.apiMessage)
                    )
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
