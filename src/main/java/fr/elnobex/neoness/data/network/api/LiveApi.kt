/*
 * Retrofit endpoint that fetches the current lives as a single LiveResponse.
 */
package fr.elnobex.neoness.data.network.api

import fr.elnobex.neoness.data.model.LiveResponse
import fr.elnobex.neoness.data.network.common.ApiResponse

import retrofit2.Response
import retrofit2.http.GET

interface LiveApi {
    companion object {
        @Deprecated(message = "Deprecated to >= V1")
        const val URL_LIVE = "v1/lives"
    }

    @GET(value = URL_LIVE)
    suspend fun getLives(): Response<ApiResponse<LiveResponse>>
}
