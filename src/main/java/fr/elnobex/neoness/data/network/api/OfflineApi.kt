/*
 * Declares the Retrofit calls that pull server-side changes for the offline store and push local
 * favorites and finished trainings back. Each synced model has a pair of methods: one hits
 * v1/sync/{model} for the first page, and its Pagination twin takes a whole URL from the caller
 * for later pages while sending the same includes, LastSyncAt and SyncTo query values.
 * getSyncStatus takes the same LastSyncAt and SyncTo window. Every call is a suspend function
 * returning the raw Retrofit Response, so callers must check the HTTP status and body themselves.
 */
package fr.elnobex.neoness.data.network.api

import com.google.gson.JsonObject
import fr.elnobex.neoness.data.model.BodyZone
import fr.elnobex.neoness.data.model.Club
import fr.elnobex.neoness.data.model.DoneTraining
import fr.elnobex.neoness.data.model.DurationRemote
import fr.elnobex.neoness.data.model.Exercise
import fr.elnobex.neoness.data.model.Machines
import fr.elnobex.neoness.data.model.OfflineSyncStatus
import fr.elnobex.neoness.data.model.ProfilingGoalSportRemote
import fr.elnobex.neoness.data.model.ProfilingItem
import fr.elnobex.neoness.data.model.ProfilingLevel
import fr.elnobex.neoness.data.model.Training
import fr.elnobex.neoness.data.model.TrainingSport
import fr.elnobex.neoness.data.network.common.ApiResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * Retrofit builds a proxy for this interface. Kotlin default arguments are filled in at the call
 * site, so a caller that passes nothing still sends includes=media. Retrofit leaves out any query
 * parameter whose value is null, so the LastSyncAt and SyncTo defaults add nothing to the URL.
 */
interface OfflineApi {
    /**
     * The model argument becomes the last path segment unchanged. Each typed method only fixes how
     * the body is decoded, so the caller must pass the segment that matches the declared element
     * type, here List<Training>.
     */
    @GET("v1/sync/{model}")
    suspend fun getUnSyncTrainings(
        @Path("model") model: String,
        @Query("includes") includes: String? = MEDIA,
        @Query("LastSyncAt") lastSyncAt: String? = null,
        @Query("SyncTo") syncTo: String? = null
    ): Response<ApiResponse<List<Training>>>

    @GET
    suspend fun getUnSyncTrainingsPagination(
        @Url url: String,
        @Query("includes") includes: String? = MEDIA,
        @Query("LastSyncAt") lastSyncAt: String? = null,
        @Query("SyncTo") syncTo: String? = null
    ): Response<ApiResponse<List<Training>>>

    /**
     * Takes the same time window as the sync calls but no model or includes. It returns a single
     * OfflineSyncStatus object rather than a list.
     */
    @GET("v1/sync_status")
    suspend fun getSyncStatus(
        @Query("LastSyncAt") lastSyncAt: String? = null,
        @Query("SyncTo") syncTo: String? = null
    ): Response<ApiResponse<OfflineSyncStatus>>

    /**
     * Shares the v1/sync/{model} template with the other first-page calls. Only the Club element
     * type sets this method apart.
     */
    @GET("v1/sync/{model}")
    suspend fun getUnSyncClubs(
        @Path("model") model: String,
        @Query("includes") includes: String? = MEDIA,
        @Query("LastSyncAt") lastSyncAt: String? = null,
        @Query("SyncTo") syncTo: String? = null
    ): Response<ApiResponse<List<Club>>>

    @GET
    suspend fun getUnSyncClubsPagination(
        @Url url: String,
        @Query("includes") includes: String? = MEDIA,
        @Query("LastSyncAt") lastSyncAt: String? = null,
        @Query("SyncTo") syncTo: String? = null
    ): Response<ApiResponse<List<Club>>>

    @GET("v1/sync/{model}")
    suspend fun getUnSyncBodyAreas(
        @Path("model") model: String,
        @Query("includes") includes: String? = MEDIA,
        @Query("LastSyncAt") lastSyncAt: String? = null,
        @Query("SyncTo") syncTo: String? = null
    ): Response<ApiResponse<List<BodyZone>>>

    @GET
    suspend fun getUnSyncBodyAreasPagination(
        @Url url: String,
        @Query("includes") includes: String? = MEDIA,
        @Query("LastSyncAt") lastSyncAt: String? = null,
        @Query("SyncTo") syncTo: String? = null
    ): Response<ApiResponse<List<BodyZone>>>

    @GET("v1/sync/{model}")
    suspend fun getUnSyncExercises(
        @Path("model") model: String,
        @Query("includes") includes: String? = MEDIA,
        @Query("LastSyncAt") lastSyncAt: String? = null,
        @Query("SyncTo") syncTo: String? = null
    ): Response<ApiResponse<List<Exercise>>>

    @GET
    suspend fun getUnSyncExercisesPagination(
        @Url url: String,
        @Query("includes") includes: String? = MEDIA,
        @Query("LastSyncAt") lastSyncAt: String? = null,
        @Query("SyncTo") syncTo: String? = null
    ): Response<ApiResponse<List<Exercise>>>

    @GET("v1/sync/{model}")
    suspend fun getUnSyncDurations(
        @Path("model") model: String,
        @Query("includes") includes: String? = MEDIA,
        @Query("LastSyncAt") lastSyncAt: String? = null,
        @Query("SyncTo") syncTo: String? = null
    ): Response<ApiResponse<List<DurationRemote>>>

    @GET
    suspend fun getUnSyncDurationsPagination(
        @Url url: String,
        @Query("includes") includes: String? = MEDIA,
        @Query("LastSyncAt") lastSyncAt: String? = null,
        @Query("SyncTo") syncTo: String? = null
    ): Response<ApiResponse<List<DurationRemote>>>

    /**
     * Goals and training places, at 177, both decode List<ProfilingItem> from the same template.
     * Only the model string decides which list the server returns.
     */
    @GET("v1/sync/{model}")
    suspend fun getUnSyncGoals(
        @Path("model") model: String,
        @Query("includes") includes: String? = MEDIA,
        @Query("LastSyncAt") lastSyncAt: String? = null,
        @Query("SyncTo") syncTo: String? = null
    ): Response<ApiResponse<List<ProfilingItem>>>

    /**
     * Like every Pagination variant, this has no path template. Passing a value that is not a URL
     * fails when Retrofit builds the request, not at compile time.
     */
    @GET
    suspend fun getUnSyncGoalsPagination(
        @Url url: String,
        @Query("includes") includes: String? = MEDIA,
        @Query("LastSyncAt") lastSyncAt: String? = null,
        @Query("SyncTo") syncTo: String? = null
    ): Response<ApiResponse<List<ProfilingItem>>>

    @GET("v1/sync/{model}")
    suspend fun getUnSyncLevels(
        @Path("model") model: String,
        @Query("includes") includes: String? = MEDIA,
        @Query("LastSyncAt") lastSyncAt: String? = null,
        @Query("SyncTo") syncTo: String? = null
    ): Response<ApiResponse<List<ProfilingLevel>>>

    @GET
    suspend fun getUnSyncLevelsPagination(
        @Url url: String,
        @Query("includes") includes: String? = MEDIA,
        @Query("LastSyncAt") lastSyncAt: String? = null,
        @Query("SyncTo") syncTo: String? = null
    ): Response<ApiResponse<List<ProfilingLevel>>>

    @GET("v1/sync/{model}")
    suspend fun getUnSyncMachines(
        @Path("model") model: String,
        @Query("includes") includes: String? = MEDIA,
        @Query("LastSyncAt") lastSyncAt: String? = null,
        @Query("SyncTo") syncTo: String? = null
    ): Response<ApiResponse<List<Machines>>>

    @GET
    suspend fun getUnSyncMachinesPagination(
        @Url url: String,
        @Query("includes") includes: String? = MEDIA,
        @Query("LastSyncAt") lastSyncAt: String? = null,
        @Query("SyncTo") syncTo: String? = null
    ): Response<ApiResponse<List<Machines>>>

    @GET("v1/sync/{model}")
    suspend fun getUnSyncSports(
        @Path("model") model: String,
        @Query("includes") includes: String? = MEDIA,
        @Query("LastSyncAt") lastSyncAt: String? = null,
        @Query("SyncTo") syncTo: String? = null
    ): Response<ApiResponse<List<TrainingSport>>>

    @GET
    suspend fun getUnSyncSportsPagination(
        @Url url: String,
        @Query("includes") includes: String? = MEDIA,
        @Query("LastSyncAt") lastSyncAt: String? = null,
        @Query("SyncTo") syncTo: String? = null
    ): Response<ApiResponse<List<TrainingSport>>>

    /**
     * Returns the same ProfilingItem type as getUnSyncGoals. A caller that swaps the model strings
     * gets well-typed but wrong data.
     */
    @GET("v1/sync/{model}")
    suspend fun getUnSyncTrainingPlaces(
        @Path("model") model: String,
        @Query("includes") includes: String? = MEDIA,
        @Query("LastSyncAt") lastSyncAt: String? = null,
        @Query("SyncTo") syncTo: String? = null
    ): Response<ApiResponse<List<ProfilingItem>>>

    @GET
    suspend fun getUnSyncTrainingPlacesPagination(
        @Url url: String,
        @Query("includes") includes: String? = MEDIA,
        @Query("LastSyncAt") lastSyncAt: String? = null,
        @Query("SyncTo") syncTo: String? = null
    ): Response<ApiResponse<List<ProfilingItem>>>

    /**
     * Takes no window or includes parameters, so each call asks for the whole goal-sport list
     * rather than changes since a given time.
     */
    @GET("v1/sync_profiling_goal_sport")
    suspend fun getProfilingGoalSport(): Response<ApiResponse<List<ProfilingGoalSportRemote>>>

    /**
     * The caller builds the JsonObject, and Gson serializes it as sent. Response<Unit> means only
     * the HTTP status carries the outcome, and any response body is ignored.
     */
    @POST("v1/users/me/favorites/sync")
    suspend fun syncFavorites(@Body body: JsonObject): Response<Unit>

    /**
     * Like syncFavorites, this posts a caller-built JsonObject. The reply is decoded as a single
     * DoneTraining wrapped in ApiResponse.
     */
    @POST("v1/users/me/training/sync")
    suspend fun syncDoneTrainings(@Body body: JsonObject): Response<ApiResponse<DoneTraining>>

    companion object {
        // A compile-time constant, so it can serve as the default value of every includes
        // parameter above.
        const val MEDIA = "media"
    }
}
