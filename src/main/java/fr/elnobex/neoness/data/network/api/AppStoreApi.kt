/*
 * Retrofit endpoint that fetches the latest app store update record, wrapped in ApiResponse.
 */
package fr.elnobex.neoness.data.network.api

import fr.elnobex.neoness.data.model.AppStoreUpdate
import fr.elnobex.neoness.data.network.common.ApiResponse

import retrofit2.Response
import retrofit2.http.GET

interface AppStoreApi {

    @GET("v1/store_update/latest")
    suspend fun getLastStoreUpdate(): Response<ApiResponse<AppStoreUpdate>>

}
