/*
 * Retrofit endpoints that register a device installation and later update it. The installation id
 * returned by the POST is the value the PUT needs in its path.
 */
package fr.elnobex.neoness.data.network.api

import fr.elnobex.neoness.data.model.InstallationId
import fr.elnobex.neoness.data.model.InstallationInformation
import fr.elnobex.neoness.data.network.common.ApiResponse

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface InstallationApi {
    @POST(value = "v1/installations")
    suspend fun postInstallation(@Body body: InstallationInformation): Response<ApiResponse<InstallationId>>

    /**
     * Sends the full InstallationInformation again, keyed by the id that postInstallation
     * returned.
     */
    @PUT(value = "v1/installations/{installation_id}")
    suspend fun updateInstallation(@Path("installation_id") installationId: String, @Body body: InstallationInformation): Response<ApiResponse<InstallationId>>
}
