/*
 * Declares the Retrofit endpoints behind the profiling screens and the search/filter pickers.
 * Every call is a suspend function that returns the raw Response, so callers check the HTTP status
 * before reading the list or club wrapped in ApiResponse. Paged lookups start at page 1. Retrofit
 * leaves a null search out of the URL, so by default the list comes back unfiltered.
 */
package fr.elnobex.neoness.data.network.api

import com.google.gson.JsonObject

import fr.elnobex.neoness.data.model.ProfilingClub
import fr.elnobex.neoness.data.model.ProfilingItem
import fr.elnobex.neoness.data.model.ProfilingLevel
import fr.elnobex.neoness.data.network.common.ApiResponse

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Query

interface ProfilingApi {

    /**
     * This shares its path with the paged getSports below. This overload sends is_profiling=1 by
     * default, the other sends 0, so the overload a call resolves to changes which sports come
     * back.
     */
    @GET("v1/sports")
    suspend fun getSports(
        @Query("is_profiling") isProfiling: Int = 1
    ): Response<ApiResponse<List<ProfilingItem>>>

    @GET("v1/levels")
    suspend fun getLevels(): Response<ApiResponse<List<ProfilingLevel>>>

    /**
     * This defaults show_hidden to 1, while the paged overload of the same path defaults it to 0.
     */
    @GET("v1/training_places")
    suspend fun getTrainingPlaces(
        @Query("show_hidden") showHidden: Int = 1
    ): Response<ApiResponse<List<ProfilingItem>>>

    @GET("v1/profiling_goals")
    suspend fun getGoals(): Response<ApiResponse<List<ProfilingItem>>>

    @GET("v1/body_zones")
    suspend fun getBodyZones(
        @Query("page") page: Int = 1,
        @Query("search") filterQuery: String? = null // Par défaut, ne filtre pas
    ): Response<ApiResponse<List<ProfilingItem>>>

    @GET("v1/motivations")
    suspend fun getMotivations(): Response<ApiResponse<List<ProfilingItem>>>

    /**
     * Gson sends the caller's JsonObject unchanged, so the caller must build the keys the server
     * expects.
     */
    @PUT("v1/users/me/profiling")
    suspend fun saveProfiling(
        @Body body: JsonObject
    ): Response<ApiResponse<Any>>

    @GET("v1/users/me/main_club")
    suspend fun getMainClub(): Response<ApiResponse<ProfilingClub>>

    @GET("v1/clubs")
    suspend fun getClubs(
        @Query("page") page: Int = 1,
        @Query("search") filterQuery: String? = null // Par défaut, ne filtre pas
    ): Response<ApiResponse<List<ProfilingClub>>>

    /**
     * A call must pass page or search to be told apart from the one-argument overload above.
     */
    @GET("v1/sports")
    suspend fun getSports(
        @Query("is_profiling") isProfiling: Int = 0,
        @Query("page") page: Int = 1,
        @Query("search") filterQuery: String? = null // Par défaut, ne filtre pas
    ): Response<ApiResponse<List<ProfilingItem>>>

    @GET("v1/trainings/sports")
    suspend fun getFilterSports(
        @Query("page") page: Int = 1,
        @Query("search") filterQuery: String? = null,
    ): Response<ApiResponse<List<ProfilingItem>>>

    /**
     * Unlike the other search lookups, this one takes no page parameter.
     */
    @GET("v1/group_courses/activities")
    suspend fun getFilterActivities(
        @Query("search") filterQuery: String? = null,
    ): Response<ApiResponse<List<ProfilingItem>>>

    @GET("v1/goals")
    suspend fun getGoals(
        @Query("page") page: Int = 1,
        @Query("search") filterQuery: String? = null,
    ): Response<ApiResponse<List<ProfilingItem>>>

    @GET("v1/training_places")
    suspend fun getTrainingPlaces(
        @Query("page") page: Int = 1,
        @Query("search") filterQuery: String? = null,
        @Query("show_hidden") showHidden: Int = 0,
    ): Response<ApiResponse<List<ProfilingItem>>>
}
