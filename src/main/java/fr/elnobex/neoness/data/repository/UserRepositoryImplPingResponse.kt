/*
 * Returns the raw Retrofit ping response, leaving status checks to the caller.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.data.network.api.UserApi
import retrofit2.Response

suspend fun UserRepositoryImpl_ping_pingResponse(api: UserApi): Response<Unit> = api.ping()
