/*
 * Declares the Retrofit endpoints for the signed-in user. It covers account deletion, push and
 * sync settings, password requests, avatar upload, training settings, badges, bookings, past
 * events, statistics, suggested trainings, ratings, tutorial videos and view tracking. Calls
 * returning Response<Unit> ignore any body, so the status code is the only result. The others wrap
 * their data in ApiResponse.
 */
package fr.elnobex.neoness.data.network.api

import com.google.gson.JsonObject

import fr.elnobex.neoness.data.model.Badge
import fr.elnobex.neoness.data.model.Book
import fr.elnobex.neoness.data.model.MinimalTraining
import fr.elnobex.neoness.data.model.PastEvent
import fr.elnobex.neoness.data.model.Statistics
import fr.elnobex.neoness.data.model.TutorialVideoResponse
import fr.elnobex.neoness.data.model.User
import fr.elnobex.neoness.data.network.common.ApiResponse

import okhttp3.MultipartBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface UserApi {

    @DELETE("v1/users/me")
    suspend fun deleteAccount(): Response<Unit>

    @POST("v1/users/me/push")
    suspend fun enableOrDisablePush(
        @Body body: JsonObject
    ): Response<Unit>

    /**
     * This sends no body. The reply data is left as a raw JsonObject for the caller to read.
     */
    @POST("v1/users/me/enable_sync")
    suspend fun enableOrDisableSync(): Response<ApiResponse<JsonObject>>

    @POST("v1/users/password_requests")
    suspend fun forgotPassword(
        @Body body: JsonObject
    ): Response<Unit>

    /**
     * With MultipartBody.Part, Retrofit adds no form name or content type, so the part passed in
     * must already carry them.
     */
    @Multipart
    @POST("v1/users/me/picture")
    suspend fun updateAvatar(@Part data: MultipartBody.Part): Response<ApiResponse<JsonObject>>

    @POST("v1/users/me/training_settings")
    suspend fun updateTrainingSettings(
        @Body body: JsonObject
    ): Response<Unit>

    @GET("v1/users/me/badges")
    suspend fun getBadges(): Response<ApiResponse<List<Badge>>>

    @GET("v1/users/me/books/future")
    suspend fun getUpcomingCourses(): Response<ApiResponse<List<Book>>>

    @GET("v1/users/me/slots/future")
    suspend fun getUpcomingSlots(): Response<ApiResponse<List<Book>>>

    /**
     * Fetches past events by page number starting at 1.
     */
    @GET("v1/users/me/events")
    suspend fun getPastEvents(
        @Query("page") page: Int = 1
    ): Response<ApiResponse<PastEvent>>

    @GET
    suspend fun getPastEventsPagination(@Url url: String): Response<ApiResponse<PastEvent>>

    @GET("v1/users/me/stats")
    suspend fun getStatistics(): Response<ApiResponse<Statistics>>

    @GET("v1/users/me/training")
    suspend fun getSuggestedTraining(): Response<ApiResponse<List<MinimalTraining>>>

    // Retourne l'utilisateur connecté
    @GET("v1/users/me")
    suspend fun getUser(): Response<ApiResponse<User>>

    @POST("v1/users/me/ping")
    suspend fun ping(): Response<Unit>

    /**
     * id goes in the path, and the rating fields come from the caller's JsonObject.
     */
    @POST("v1/users/me/group_courses/{id}")
    suspend fun postRatingForPastBook(
        @Path("id") id: Int,
        @Body body: JsonObject)
    : Response<Unit>

    @POST("v1/users/me/profiling/skip")
    suspend fun skipProfiling(): Response<Unit>

    @GET("v1/tutorial_videos")
    suspend fun getTutorialVideo(): Response<ApiResponse<TutorialVideoResponse>>

    /**
     * The tracked view is described entirely by the caller's JsonObject, and only the status comes
     * back.
     */
    @POST("v1/users/me/views")
    suspend fun trackView(
        @Body body: JsonObject
    ): Response<Unit>
}
