/*
 * Retrofit endpoints for listing, filtering and favoriting exercises, and for fetching exercise
 * details and their suggested trainings. Lists are paged through a page query starting at 1, and
 * filter criteria travel as a JsonObject body on PUT requests.
 */
package fr.elnobex.neoness.data.network.api

import com.google.gson.JsonObject

import fr.elnobex.neoness.data.model.Exercise
import fr.elnobex.neoness.data.model.MinimalExercise
import fr.elnobex.neoness.data.model.MinimalTraining
import fr.elnobex.neoness.data.network.common.ApiResponse

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface ExerciseApi {
    @GET("v1/exercises")
    suspend fun getAllExercises(
            @Query("page") page: Int = 1
    ): Response<ApiResponse<List<MinimalExercise>>>

    /**
     * Uses the same PUT filter route as getAllFilteredExercises, adding is_favorite, which
     * defaults to true, to restrict results to favorites.
     */
    @PUT("v1/exercises/filters")
    suspend fun getFavoriteExercises(
            @Body body: JsonObject,
            @Query("page") page: Int = 1,
            @Query("is_favorite") isFavorite: Boolean = true
    ):Response<ApiResponse<List<MinimalExercise>>>

    @GET("v1/exercises/{exercise_id}")
    suspend fun getExerciseDetails(@Path("exercise_id") exerciseId: Int): Response<ApiResponse<Exercise>>

    /**
     * One toggle call adds or removes the favorite depending on its current state, so the caller
     * does not pick the direction; the body is decoded as Any.
     */
    @POST("v1/exercises/{exercise_id}/favorite/toggle")
    suspend fun addOrRemoveFavoriteExercise(@Path("exercise_id") exerciseId: Int): Response<ApiResponse<Any>>

    @GET("v1/exercises/{exercise_id}/trainings")
    suspend fun getSuggestedTrainingForExercise(@Path("exercise_id") exerciseId: Int): Response<ApiResponse<List<MinimalTraining>>>

    /**
     * Omits is_favorite, so only the JSON body and the page narrow the results.
     */
    @PUT("v1/exercises/filters")
    suspend fun getAllFilteredExercises(
            @Body body: JsonObject,
            @Query("page") page: Int = 1
    ): Response<ApiResponse<List<MinimalExercise>>>
}
