/*
 * Feeds favourite trainings to Android Paging one page at a time, fetching each page through
 * TrainingApi with a fixed JSON body and deriving neighbouring page keys from the response's
 * pagination metadata. Each load posts Loading to the shared LiveData, then posts Success or an
 * Error, so observers can show network status while the pager consumes the returned LoadResult.
 */
package fr.elnobex.neoness.data.network.pagination

import androidx.lifecycle.MutableLiveData
import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.google.gson.JsonObject
import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.model.MinimalTraining
import fr.elnobex.neoness.data.network.api.TrainingApi
import fr.elnobex.neoness.data.network.common.ApiException
import fr.elnobex.neoness.data.network.common.NetworkEvent
import fr.elnobex.neoness.data.network.common.getData
import fr.elnobex.neoness.data.network.common.getMeta
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FavoriteTrainingDataSource(
    private val api: TrainingApi,
    private val jsonObject: JsonObject,
    val _networkStates: MutableLiveData<NetworkEvent>
) : PagingSource<Int, MinimalTraining>() {

    /**
     * Reuses the prevKey of the page nearest the anchor; with no anchor the key is null, which
     * load turns into page 1.
     */
    override fun getRefreshKey(state: PagingState<Int, MinimalTraining>): Int ?{
        return state.anchorPosition?.let { anchorPosition ->
            state.closestPageToPosition(anchorPosition)?.prevKey
        }
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, MinimalTraining> {
        _networkStates.postValue(NetworkEvent.Loading)

        return withContext(Dispatchers.IO) {
            try {
                // The first load has no key, so page 1 is requested.
                val response = api.getFavoriteTrainings(jsonObject, params.key ?: 1, true)

                val data = response.getData()

                val pagination = response.getMeta().pagination

                // Example: page 1 of 3 gives prevKey null and nextKey 2, while page 3 of 3 gives
                // nextKey null and stops appending; a single-page result has both keys null.
                val listData = LoadResult.Page(
                    data = data,
                    prevKey = if (pagination.currentPage == 1) null else pagination.currentPage - 1,
                    nextKey = if (pagination.currentPage == pagination.totalPages) null else pagination.currentPage + 1
                )

                withContext(Dispatchers.Main){
                    _networkStates.postValue(NetworkEvent.Success)
                }

                listData
            } catch (exception: SocketTimeoutException) {
                withContext(Dispatchers.Main){
                    _networkStates.postValue(NetworkEvent.Error(R.string.network_error_message))
                }

                LoadResult.Error(exception)
            } catch (exception: UnknownHostException) {
                withContext(Dispatchers.Main){
                    _networkStates.postValue(NetworkEvent.Error(R.string.network_error_message))
                }

                LoadResult.Error(exception)
            } catch (exception: ApiException){
                withContext(Dispatchers.Main){
                    _networkStates.postValue(NetworkEvent.Error(exception.apiMessage))
                }

                LoadResult.Error(exception)
            }
            catch (exception: Exception) {
                withContext(Dispatchers.Main){
                    _networkStates.postValue(NetworkEvent.Error())
                }

                LoadResult.Error(exception)
            }
        }
    }


}
