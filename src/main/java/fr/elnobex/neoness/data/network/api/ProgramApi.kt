/*
 * Declares the Retrofit endpoints for listing programs, reading one program and its week schedule,
 * and starting, stopping, favoriting or changing the days of a program. Each call returns the raw
 * Response, and callers read the ApiResponse payload only after checking success.
 */
package fr.elnobex.neoness.data.network.api

import com.google.gson.JsonObject

import fr.elnobex.neoness.data.model.Program
import fr.elnobex.neoness.data.model.ProgramSchedule
import fr.elnobex.neoness.data.network.common.ApiResponse

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface ProgramApi {

    /**
     * This posts the caller's JsonObject for program id and gets back the resulting list of
     * schedules.
     */
    @POST("v1/users/me/programs/{id}/program_days/change")
    suspend fun changeProgram(
        @Path("id") programId: Int,
        @Body jsonObject: JsonObject
    ): Response<ApiResponse<List<ProgramSchedule>>>

    @GET("v1/users/me/programs")
    suspend fun getCurrentProgram(): Response<ApiResponse<Program>>

    /**
     * This is sent as PUT with no body. It filters only through the page and is_favorite query
     * values.
     */
    @PUT("v1/programs")
    suspend fun getFavoritePrograms(
        @Query("page") page: Int = 1,
        @Query("is_favorite") isFavorite: Int = 1,
    ): Response<ApiResponse<List<Program>>>

    @GET("v1/programs/{id}")
    suspend fun getProgram(@Path("id") programId: Int): Response<ApiResponse<Program>>

    /**
     * order has no default and is sent unchanged as a query value.
     */
    @GET("v1/programs/{id}/week")
    suspend fun getProgramSchedules(
        @Path("id") programId: Int,
        @Query("order") order: Int
    ): Response<ApiResponse<List<ProgramSchedule>>>

    /**
     * is_customized has no default, so every caller must choose it. Filter criteria travel in the
     * JSON body, while paging stays in the query.
     */
    @PUT("v1/programs")
    suspend fun getPrograms(
        @Body requestBody: JsonObject,
        @Query("page") page: Int = 1,
        @Query("is_customized") isCustomised: Int
    ): Response<ApiResponse<List<Program>>>


    @POST("v1/programs/{id}/start")
    suspend fun startProgramToFollow(@Path("id") programId: Int): Response<ApiResponse<Program>>

    @POST("v1/programs/{id}/stop")
    suspend fun stopFollowingProgram(@Path("id") programId: Int): Response<ApiResponse<Program>>

    @POST("v1/programs/{id}/favorite/toggle")
    suspend fun toggleProgramFavorite(@Path("id") programId: Int): Response<ApiResponse<Any>>
}
