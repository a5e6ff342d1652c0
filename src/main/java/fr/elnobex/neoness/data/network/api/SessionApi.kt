/*
 * Declares the Retrofit endpoints for duopass sessions: create one from a caller-built JsonObject,
 * delete one by id, list the user's sessions by page, and list friends. Create and delete return
 * Response<Unit>, so only the status shows whether they worked.
 */
package fr.elnobex.neoness.data.network.api

import com.google.gson.JsonObject

import fr.elnobex.neoness.data.model.UserSession
import fr.elnobex.neoness.data.model.UserSessionFriend
import fr.elnobex.neoness.data.network.common.ApiResponse

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface SessionApi {

    @POST("v1/duopass")
    suspend fun createSession(@Body jsonObject: JsonObject): Response<Unit>

    @DELETE("v1/duopass/{id}")
    suspend fun deleteUserSession(@Path("id") id: Int): Response<Unit>

    @GET("v1/users/me/friends")
    suspend fun getFriends(): Response<ApiResponse<List<UserSessionFriend>>>

    /**
     * Paging starts at 1.
     */
    @GET("v1/users/me/duopass")
    suspend fun getUserSession(
        @Query("page") page: Int = 1,
    ): Response<ApiResponse<List<UserSession>>>
}
