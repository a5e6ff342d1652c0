/*
 * Retrofit endpoints for browsing machines: paged and searchable lists, filtered lists, details by
 * numeric id or by code, suggested exercises and trainings per machine, and the club list. Pages
 * default to 1, and filters go as a JsonObject body on PUT.
 */
package fr.elnobex.neoness.data.network.api

import com.google.gson.JsonObject

import fr.elnobex.neoness.data.model.Club
import fr.elnobex.neoness.data.model.Machines
import fr.elnobex.neoness.data.model.MinimalMachine
import fr.elnobex.neoness.data.model.MinimalTraining
import fr.elnobex.neoness.data.model.SuggestedExercise
import fr.elnobex.neoness.data.network.common.ApiResponse

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface MachinesAPI {
    /**
     * When filterQuery is null, Retrofit leaves the search parameter out, so the default call
     * lists machines unfiltered.
     */
    @GET("v1/machines")
    suspend fun getAllMachines(
            @Query("page") page: Int = 1,
            @Query("search") filterQuery: String? = null
    ): Response<ApiResponse<List<MinimalMachine>>>

    /**
     * Overloaded with the String version below; Kotlin picks the route by argument type, so an Int
     * hits the id path and a String hits the code path.
     */
    @GET("v1/machines/{machine_id}")
    suspend fun getMachinesDetails(@Path("machine_id") machineId: Int): Response<ApiResponse<Machines>>

    @GET("v1/machines/code/{code}")
    suspend fun getMachinesDetails(@Path("code") code: String): Response<ApiResponse<Machines>>

    /**
     * Returns clubs, not machines, paged the same way as the machine list.
     */
    @GET("v1/clubs")
    suspend fun getMachinesClubs(@Query("page") page: Int = 1): Response<ApiResponse<List<Club>>>

    @GET("v1/machines/{machine_id}/exercises")
    suspend fun getSuggestedExerciseForMachines(@Path("machine_id") machineId: Int): Response<ApiResponse<List<SuggestedExercise>>>

    @GET("v1/machines/{machine_id}/trainings")
    suspend fun getSuggestedTrainingForMachines(@Path("machine_id") machineId: Int): Response<ApiResponse<List<MinimalTraining>>>

    /**
     * Filter criteria go in the JsonObject body, while page stays a query parameter.
     */
    @PUT("v1/machines/filters")
    suspend fun getAllFilteredMachines(
            @Body body: JsonObject,
            @Query("page") page: Int = 1
    ): Response<ApiResponse<List<MinimalMachine>>>
}
