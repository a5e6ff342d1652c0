/*
 * Sends a prepared profiling JSON body through ProfilingApi.saveProfiling and returns the raw
 * Retrofit Response without checking its status.
 */
package fr.elnobex.neoness.data.repository

import com.google.gson.JsonObject

import fr.elnobex.neoness.data.network.api.ProfilingApi
import fr.elnobex.neoness.data.network.common.ApiResponse

import retrofit2.Response

private suspend fun saveProfilingResponse(
    api: ProfilingApi,
    body: JsonObject,
): Response<ApiResponse<Any>> {
    return api.saveProfiling(body)
}
