/*
 * Declares the Retrofit endpoints for trainings. These cover the favorite and filtered lists in
 * MinimalTraining form, full details for one training, the general listing, the favorite toggle
 * and feedback posting. Every call returns the raw Response for the caller to check.
 */
package fr.elnobex.neoness.data.network.api

import com.google.gson.JsonObject

import fr.elnobex.neoness.data.model.MinimalTraining
import fr.elnobex.neoness.data.model.NeonessTraining
import fr.elnobex.neoness.data.model.Training
import fr.elnobex.neoness.data.network.common.ApiResponse

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface TrainingApi {

    @POST("v1/trainings/{training_id}/favorite/toggle")
    suspend fun addOrRemoveFavoriteTraining(
        @Path("training_id") trainingId: Int
    ): Response<ApiResponse<Any>>

    /**
     * This uses the same PUT path as getFilterTrainings and differs by adding is_favorite to the
     * query. Retrofit writes the Boolean as the text true or false.
     */
    @PUT("v1/trainings/filters")
    suspend fun getFavoriteTrainings(
        @Body body: JsonObject,
        @Query("page") page: Int = 1,
        @Query("is_favorite") isFavorite: Boolean = true
    ): Response<ApiResponse<List<MinimalTraining>>>

    /**
     * Page goes in the query and the filter criteria in the body, whose keys the caller builds.
     */
    @PUT("v1/trainings/filters")
    suspend fun getFilterTrainings(
        @Query("page") page: Int = 1,
        @Body jsonObject: JsonObject
    ): Response<ApiResponse<List<MinimalTraining>>>

    // Utilise cet endpoint pour récupérer les détails d'un entraînement
    @GET("v1/trainings/{training_id}")
    suspend fun getTrainingDetails(
        @Path("training_id") trainingId: Int
    ): Response<ApiResponse<Training>>

    @GET("v1/trainings")
    suspend fun getTrainings(): Response<ApiResponse<NeonessTraining>>

    /**
     * The reply is typed Response<Any>, so callers get only the status and an untyped body.
     */
    @POST("v1/users/me/training/{training_id}")
    suspend fun postTrainingFeedback(
        @Path("training_id") trainingId: Int,
        @Body jsonObject: JsonObject
    ): Response<Any>

}
