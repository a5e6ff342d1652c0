/*
 * Sends the given JSON body to the API's forgotPassword endpoint and returns the Retrofit response
 * unchanged.
 */
package fr.elnobex.neoness.data.repository

import com.google.gson.JsonObject
import retrofit2.Response

internal suspend fun UserRepositoryImpl.forgotPasswordResponse(body: JsonObject): Response<Unit> {
    return api.forgotPassword(body)
}
