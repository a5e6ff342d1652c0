/*
 * Fetches one page of free trainings from the repository's API and emits it into a LiveData scope
 * as (total pages, items), while posting Success or Error to the repository's shared network-state
 * holder. A null request body selects the unfiltered endpoint; otherwise the body is sent as a
 * filter for the same page. Failures after a response arrives post an error and emit nothing,
 * while failures of the request itself post an error and emit (0, empty list).
 */
package fr.elnobex.neoness.data.repository

import android.util.Log
import androidx.lifecycle.LiveDataScope
import com.google.gson.JsonObject
import fr.elnobex.neoness.data.model.Book
import fr.elnobex.neoness.data.network.common.ApiException
import fr.elnobex.neoness.data.network.common.ApiResponse
import fr.elnobex.neoness.data.network.common.NetworkEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response

internal suspend fun LiveDataScope<Pair<Int, List<Book>>>.getAllFreeTrainingsBlock(
    impl: GroupCourseRepositoryImpl,
    requestBody: JsonObject?,
    page: Int
) {
    val data = impl._networkStates
    try {
        val response: Response<ApiResponse<List<Book>>> =
            if (requestBody == null) impl.api.getFreeTrainings(page)
            else impl.api.getAllFilteredFreeTrainings(requestBody, page)
        // Unwraps the paginated response and reports the outcome on the network state
        try {
            // Only status 200 counts: any other code, including other 2xx codes, is raised as
            // ApiException and caught just below.
            if (!response.isSuccessful || response.code() != 200) throw ApiException(response.code())
            val body = response.body()
            val list = body?.data
            if (body != null && list != null) {
                val pagination = response.body()?.meta?.pagination
                withContext(Dispatchers.Main) {
                    data.postValue(NetworkEvent.Success)
                }
                // A missing pagination block yields (0, empty list) even when items arrived;
                // otherwise a response reporting 5 total pages emits (5, items).
                emit(
                    if (list != null && pagination != null) Pair(
                        pagination.totalPages,
                        list
                    ) else Pair(0, emptyList())
                )
            } else throw IllegalStateException("Body is null")
        } catch (e: ApiException) {
            Log.e("Response", "unwrap: code: ${e.httpCode}", e)
            withContext(Dispatchers.Main) {
                data.postValue(NetworkEvent.Error(e.apiMessage))
            }
        } catch (e: Exception) {
            Log.e("Response", "unwrap: ", e)
            withContext(Dispatchers.Main) {
                data.postValue(NetworkEvent.Error())
            }
        }
    } catch (e: ApiException) {
        withContext(Dispatchers.Main) {
            data.postValue(NetworkEvent.Error(e.apiMessage))
        }
        emit(Pair(0, emptyList()))
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            data.postValue(NetworkEvent.Error())
        }
        emit(Pair(0, emptyList()))
    }
}
