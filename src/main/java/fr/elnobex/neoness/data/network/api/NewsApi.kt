/*
 * Retrofit endpoint that returns news as a list of Offer items in the ApiResponse wrapper.
 */
package fr.elnobex.neoness.data.network.api

import fr.elnobex.neoness.data.model.Offer
import fr.elnobex.neoness.data.network.common.ApiResponse

import retrofit2.Response
import retrofit2.http.GET

interface NewsApi {
    @GET("v1/news")
    suspend fun getNews(): Response<ApiResponse<List<Offer>>>
}
