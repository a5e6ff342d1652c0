/*
 * Passes the sync toggle call to the api and returns its raw Retrofit response unexamined.
 */
package fr.elnobex.neoness.data.repository

import com.google.gson.JsonObject

import fr.elnobex.neoness.data.network.common.ApiResponse

import retrofit2.Response

internal suspend fun UserRepositoryImpl.fetchEnableOrDisableSync(): Response<ApiResponse<JsonObject>> {
    return api.enableOrDisableSync()
}
