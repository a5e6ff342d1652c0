/*
 * Returns a factory that builds a new GroupCourseDataSource on each call, sharing the repository's
 * api, the request body, the network-state holder and both callbacks.
 */
package fr.elnobex.neoness.data.repository

import androidx.paging.PagingSource
import com.google.gson.JsonObject
import fr.elnobex.neoness.data.model.Book
import fr.elnobex.neoness.data.network.pagination.GroupCourseDataSource

internal fun getAllGroupCoursesSource(
    impl: GroupCourseRepositoryImpl,
    requestBody: JsonObject,
    onSuccess: () -> Unit,
    onError: (Int) -> Unit
): () -> PagingSource<Int, Book> =
    {
        // Pagination DataSource
        GroupCourseDataSource(impl.api, requestBody, impl._networkStates, onSuccess, onError)
    }
