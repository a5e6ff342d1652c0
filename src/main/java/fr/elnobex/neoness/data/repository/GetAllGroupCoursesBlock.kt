/*
 * Fetches one page of group courses and emits the total page count together with that page's books
 * into a LiveData scope. A non-null JSON request body selects the filtered endpoint. Failures of
 * the call itself are handled on the main thread and then produce an empty result. Failures while
 * reading the response only update the repository's network state and emit nothing.
 */
package fr.elnobex.neoness.data.repository

import android.util.Log
import androidx.lifecycle.LiveDataScope
import com.google.gson.JsonObject
import fr.elnobex.neoness.data.model.Book
import fr.elnobex.neoness.data.network.common.ApiException
import fr.elnobex.neoness.data.network.common.ApiResponse
import fr.elnobex.neoness.data.network.common.unwrapApiError
import fr.elnobex.neoness.data.network.common.unwrapError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * A null requestBody means an unfiltered request, and page is passed unchanged to whichever
 * endpoint is used.
 */
internal class GetAllGroupCoursesBlock(
    private val requestBody: JsonObject?,
    private val loadAllGroupCoursesOnMain: LoadAllGroupCoursesOnMain,
    private val handleApiErrorOnMain: suspend (GroupCourseRepositoryImpl, ApiException) -> Unit,
    private val repository: GroupCourseRepositoryImpl,
    private val page: Int
) {
    suspend fun invoke(
        scope: LiveDataScope<Pair<Int, List<Book>>>
    ) {
        val data = repository._networkStates
        // The outer try only catches failures of the API call itself, because the inner try
        // handles everything after a response arrives.
        try {
            val response = if (requestBody == null) {
                repository.api.getAllGroupCourses(
                    page = page
                )
            } else {
                repository.api.getAllFilteredGroupCourses(
                    requestBody,
                    page
                )
            }
            // Failures while unwrapping the response are reported through the network state only
            try {
                // Only HTTP 200 counts as success: a 404, for example, throws ApiException(404),
                // which the inner catch below handles.
                val actual: Pair<Int, List<Book>> = when (response.code()) {
                    200 -> {
                        if (response.isSuccessful) {
                            val originalApiResponse: ApiResponse<List<Book>> =
                                response.body() ?: throw IllegalStateException("Body is null")
                            val body = originalApiResponse.data ?: throw IllegalStateException("Body is null")
                            val pagination = originalApiResponse.meta?.pagination
                            // The load callback runs on the main thread only after both the
                            // envelope and its data were found non-null.
                            withContext(Dispatchers.Main) {
                                loadAllGroupCoursesOnMain(repository)
                            }
                            // The first element is the total page count: meta with totalPages 5
                            // yields Pair(5, body), while a missing pagination yields Pair(0,
                            // emptyList()) and drops the body.
                            if (pagination != null) {
                                Pair(pagination.totalPages, body)
                            } else {
                                Pair(0, emptyList());
                            }
                        } else {
                            throw ApiException(response.code())
                        }
                    }
                    else -> {
                        throw ApiException(response.code())
                    }
                }
                scope.emit(
                    actual
                )
            } catch (e: ApiException) {
                // ApiException is caught before the general Exception, so HTTP failures reach
                // unwrapApiError with their code.
                Log.e("Response", "unwrap: code: ${e.httpCode}", e)
                withContext(Dispatchers.Main) {
                    data.unwrapApiError(e)
                }
            } catch (e: Exception) {
                Log.e("Response", "unwrap: ", e)
                withContext(Dispatchers.Main) {
                    data.unwrapError()
                }
            }
        } catch (e: ApiException) {
            withContext(Dispatchers.Main) {
                handleApiErrorOnMain(repository, e)
            }
            // An empty pair is emitted after the error is handled, so observers still receive a
            // value.
            scope.emit(Pair(0, emptyList()))
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                GetAllGroupCoursesErrorBlock(repository).invoke(this)
            }
            scope.emit(Pair(0, emptyList()))
        }
    }
}
