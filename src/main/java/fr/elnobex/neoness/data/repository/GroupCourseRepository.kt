/*
 * Declares group course and free training operations: paged listing, fetching one course or its
 * similar and linked books, booking, cancelling, and a home course. networkStates exposes network
 * events. The companion's create requires a single GroupCourseApi and wraps it in
 * GroupCourseRepositoryImpl.
 */
package fr.elnobex.neoness.data.repository

import androidx.lifecycle.LiveData
import androidx.paging.PagingData

import com.google.gson.JsonObject

import fr.elnobex.neoness.data.model.Book
import fr.elnobex.neoness.data.network.api.GroupCourseApi
import fr.elnobex.neoness.data.network.common.NetworkEvent
import fr.elnobex.neoness.data.utility.Provider

import kotlinx.coroutines.flow.Flow

interface GroupCourseRepository {
    val networkStates: LiveData<NetworkEvent>

    suspend fun getAllGroupCourses(page: Int, requestBody: JsonObject?): LiveData<Pair<Int, List<Book>>>
    suspend fun getAllFreeTrainings(page: Int, requestBody: JsonObject?): LiveData<Pair<Int, List<Book>>>
    /**
     * This paged overload takes a non-null body and reports its outcome through onSuccess and
     * onError, which receives an Int.
     */
    suspend fun getAllGroupCourses(
        requestBody: JsonObject,
        onSuccess: () -> Unit,
        onError: (Int) -> Unit
    ): Flow<PagingData<Book>>

    suspend fun getGroupCourse(id: String, isFreeTraining: Boolean): Book?
    suspend fun getSimilarBooks(id: String): List<Book>?
    suspend fun getLinkedBooks(id: String): List<Book>?

    suspend fun postBooking(id: Int) : Boolean
    /**
     * Unlike postBooking, which returns a Boolean, this returns the booked Book or null.
     */
    suspend fun postSlotBooking(id: Int): Book?

    suspend fun cancelBook(id: Int, isFreeTraining : Boolean, isCancellingFromMyProfile: Boolean = false) : Boolean
    suspend fun getHomeGroupCourses(): Book?

    companion object : Provider<GroupCourseRepository>() {
        override fun create(args: Array<out Any?>): GroupCourseRepository {
            // Exactly one argument is accepted; a null or wrongly typed one makes the safe cast
            // below throw IllegalArgumentException.
            require(args.size == 1) { "args size must be 1" }
            val bookAPI =
                args[0] as? GroupCourseApi ?: throw IllegalArgumentException("args[0] must be a GroupCourseApi")
            return GroupCourseRepositoryImpl(bookAPI)
        }
    }
}
