/*
 * Retrofit endpoints for login, non-customer registration and token refresh. Request bodies are
 * raw Gson JsonObjects, and login and refresh both decode an OAuthToken.
 */
package fr.elnobex.neoness.data.network.api

import com.google.gson.JsonObject

import fr.elnobex.neoness.data.model.OAuthToken
import fr.elnobex.neoness.data.network.common.ApiResponse

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The authentication API from which we obtain the various secured tokens.
 */
interface AuthenticationApi {
    @POST("v1/auth/login")
    suspend fun login(@Body body: JsonObject): Response<ApiResponse<OAuthToken>>

    /**
     * Declared as Response<Unit>, so only the status and headers are available to the caller.
     */
    @POST(value = REGISTER)
    suspend fun registerNonCustomer(@Body body: JsonObject): Response<Unit>

    /**
     * Posts the refresh request and receives a new OAuthToken in the same wrapper that login
     * returns.
     */
    @POST(value = "v1/auth/refresh-token")
    suspend fun refreshToken(@Body body: JsonObject): Response<ApiResponse<OAuthToken>>
    companion object {
        const val REGISTER = "v1/auth/non-consumers/register"
    }

}
