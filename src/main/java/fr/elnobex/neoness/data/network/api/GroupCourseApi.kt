/*
 * Retrofit endpoints for group courses (books) and free-training slots: listing, filtering,
 * details, related books, booking and cancellation. Reads take ids as String, while booking and
 * cancellation take Int. Booking uses POST and cancellation uses DELETE on the matching books or
 * slots route. Paged lists default to page 1.
 */
package fr.elnobex.neoness.data.network.api

import com.google.gson.JsonObject

import fr.elnobex.neoness.data.model.Book
import fr.elnobex.neoness.data.network.common.ApiResponse

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface GroupCourseApi {

    @GET(value = "v1/books")
    suspend fun getAllGroupCourses(
            @Query("page") page: Int = 1
    ): Response<ApiResponse<List<Book>>>

    /**
     * Returns one Book, not a list, unlike the other listing calls.
     */
    @GET(value = "v1/books/home")
    suspend fun getHomeGroupCourses(): Response<ApiResponse<Book>>

    @GET(value = "v1/books/{id}")
    suspend fun getGroupCourse(@Path("id") id: String): Response<ApiResponse<Book>>

    @GET(value = "v1/slots/{id}")
    suspend fun getSlotGroupCourse(@Path("id") id: String): Response<ApiResponse<Book>>

    /**
     * Booking a book returns no body, while postSlotBooking below returns the booked item as a
     * Book.
     */
    @POST(value = "v1/books/{id}/booking")
    suspend fun postBooking(@Path("id") id: Int): Response<Unit>

    @POST(value = "v1/slots/{id}/book")
    suspend fun postSlotBooking(@Path("id") id: Int): Response<ApiResponse<Book>>

    @PUT(value = "v1/books/filters")
    suspend fun getAllFilteredGroupCourses(
            @Body body: JsonObject,
            @Query("page") page: Int = 1
    ): Response<ApiResponse<List<Book>>>

    @GET(value = "v1/books/{id}/similar_books")
    suspend fun getSimilarBooks(@Path("id") id: String): Response<ApiResponse<List<Book>>>

    @GET(value = "v1/books/{id}/linked_books")
    suspend fun getLinkedBooks(@Path("id") id: String): Response<ApiResponse<List<Book>>>

    /**
     * Cancels by DELETE on a dedicated cancel_booking route, whereas slots are cancelled by DELETE
     * on the same book route used to book them.
     */
    @DELETE(value = "v1/books/{id}/cancel_booking")
    suspend fun cancelBook(@Path("id") id: Int): Response<Unit>

    @DELETE(value = "v1/slots/{id}/book")
    suspend fun cancelSlot(@Path("id") id: Int): Response<Unit>

    /**
     * Hits the same PUT v1/slots route as getAllFilteredFreeTrainings but sends no body, paging
     * only.
     */
    @PUT("v1/slots")
    suspend fun getFreeTrainings(@Query("page") page: Int = 1): Response<ApiResponse<List<Book>>>

    @PUT(value = "v1/slots")
    suspend fun getAllFilteredFreeTrainings(
            @Body body: JsonObject,
            @Query("page") page: Int = 1
    ): Response<ApiResponse<List<Book>>>
}
